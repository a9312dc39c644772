/*
 * Holds one news feed's client settings. fromRaw builds it from the Gson-mapped Raw form, and it
 * travels between Android components as a Parcelable. fromRaw folds two raw booleans into one
 * AuthRefreshMode and rejects the one contradictory pair. The two derived properties turn that
 * mode back into flags. writeToParcel and Creator.createFromParcel must keep the same field order:
 * url, mode name, a 0/1 marker plus the merge config, a 0/1 background flag, then a 0/1 marker
 * plus the display configuration.
 */
package fi.selbenix.maggio.library.news.configuration

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import fi.selbenix.common.Log

public data class NewsFeedClientConfiguration(
    val url: String,
    val authRefreshMode: AuthRefreshMode = AuthRefreshMode.NO_AUTHORIZATION,
    val mergeConfig: NewsFeedMergeConfiguration? = null,
    val skipBackgroundRefresh: Boolean = false,
    var articlesDisplayConfiguration: NewsArticlesDisplayConfiguration? = null,
) : Parcelable {

    /**
     * Computed from authRefreshMode rather than stored, so it cannot disagree with
     * skipHiddenRefresh; for example SEND_AUTHORIZATION_NO_HIDDEN_REFRESH yields true here and
     * true there.
     */
    val sendAuthorizationHeader: Boolean
        get() = when (authRefreshMode) {
            AuthRefreshMode.NO_AUTHORIZATION -> false
            AuthRefreshMode.SEND_AUTHORIZATION,
            AuthRefreshMode.SEND_AUTHORIZATION_NO_HIDDEN_REFRESH -> true
        }

    /**
     * True only for the mode fromRaw picks when both raw flags are set, so it is never true while
     * sendAuthorizationHeader is false.
     */
    val skipHiddenRefresh: Boolean
        get() = when (authRefreshMode) {
            AuthRefreshMode.NO_AUTHORIZATION,
            AuthRefreshMode.SEND_AUTHORIZATION -> false
            AuthRefreshMode.SEND_AUTHORIZATION_NO_HIDDEN_REFRESH -> true
        }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(url)
        // The enum is written by its name, so reordering its constants keeps old parcels readable,
        // but renaming one makes valueOf fail on read.
        authRefreshMode.writeToParcel(out, flags)
        // A 0 marks an absent merge config; createFromParcel reads this int first to decide
        // whether a nested object follows.
        if (mergeConfig == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            mergeConfig.writeToParcel(out, flags)
        }
        // Booleans travel as ints, and any nonzero value reads back as true.
        out.writeInt(if (skipBackgroundRefresh) 1 else 0)
        if (articlesDisplayConfiguration == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            articlesDisplayConfiguration?.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewsFeedClientConfiguration> = Creator()

        /**
         * Returns null instead of throwing when the flags contradict each other, so callers must
         * handle a feed being dropped.
         */
        fun fromRaw(raw: NewsFeedClientConfiguration.Raw): NewsFeedClientConfiguration? {
            // Skipping authenticated hidden refresh while sending no header has no matching mode,
            // so this pair is logged and rejected.
            if (!raw.sendAuthorizationHeader && raw.skipAuthenticatedHiddenRefresh) {
                Log.warn("Invalid configuration for feed: send_authorization_header was false but skip_authenticated_hidden_refresh was true")
                return null
            }

            // Example: header true and skip false fall through to the last branch and give
            // SEND_AUTHORIZATION.
            val authRefresh = if (!raw.sendAuthorizationHeader && !raw.skipAuthenticatedHiddenRefresh) {
                AuthRefreshMode.NO_AUTHORIZATION
            } else if (raw.sendAuthorizationHeader && raw.skipAuthenticatedHiddenRefresh) {
                AuthRefreshMode.SEND_AUTHORIZATION_NO_HIDDEN_REFRESH
            } else {
                AuthRefreshMode.SEND_AUTHORIZATION
            }

            return NewsFeedClientConfiguration(
                url = raw.url,
                authRefreshMode = authRefresh,
                mergeConfig = raw.mergeConfig,
                skipBackgroundRefresh = raw.skipBackgroundRefresh,
                articlesDisplayConfiguration = raw.articlesDisplayConfiguration,
            )
        }
    }

    class Creator : Parcelable.Creator<NewsFeedClientConfiguration> {
        /**
         * Kotlin evaluates these named arguments in the order written, which must match the write
         * order in writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): NewsFeedClientConfiguration {
            return NewsFeedClientConfiguration(
                url = parcel.readString()!!,
                authRefreshMode = AuthRefreshMode.CREATOR.createFromParcel(parcel),
                mergeConfig = if (parcel.readInt() == 0) null else NewsFeedMergeConfiguration.CREATOR.createFromParcel(parcel),
                skipBackgroundRefresh = parcel.readInt() != 0,
                articlesDisplayConfiguration = if (parcel.readInt() == 0) null else NewsArticlesDisplayConfiguration.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<NewsFeedClientConfiguration?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Chosen by fromRaw from the two raw booleans; the derived properties map each constant back
     * to the header and hidden-refresh flags.
     */
    public enum class AuthRefreshMode : Parcelable {
        NO_AUTHORIZATION,
        SEND_AUTHORIZATION,
        SEND_AUTHORIZATION_NO_HIDDEN_REFRESH;

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(name)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<AuthRefreshMode> = Creator()
        }

        class Creator : Parcelable.Creator<AuthRefreshMode> {
            override fun createFromParcel(parcel: Parcel): AuthRefreshMode {
                // valueOf throws IllegalArgumentException for a name that is not one of the
                // constants.
                return valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<AuthRefreshMode?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Gson-facing shape whose JSON keys come from the SerializedName annotations; fromRaw checks
     * and converts it.
     */
    data class Raw(
        @SerializedName("url")
        val url: String,
        @SerializedName("merge")
        val mergeConfig: NewsFeedMergeConfiguration? = null,
        @SerializedName("send_authorization_header")
        val sendAuthorizationHeader: Boolean = false,
        @SerializedName("skip_background_refresh")
        val skipBackgroundRefresh: Boolean = false,
        @SerializedName("skip_authenticated_hidden_refresh")
        val skipAuthenticatedHiddenRefresh: Boolean = false,
        var articlesDisplayConfiguration: NewsArticlesDisplayConfiguration? = null
    )
}
