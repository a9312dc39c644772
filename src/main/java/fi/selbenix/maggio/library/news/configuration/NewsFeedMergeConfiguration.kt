/*
 * Describes how several feed URLs are merged by a named function asset within a timeout, and is
 * carried as a Parcelable. When the raw timeout is absent, timeout falls back to 5. The parcel
 * keeps the absence with a 0/1 marker, so a round trip preserves null rather than 5. URLs are
 * written as a count followed by serialized URL objects, which createFromParcel reads back in the
 * same order.
 */
package fi.selbenix.maggio.library.news.configuration

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.net.URL

data class NewsFeedMergeConfiguration(
    @SerializedName("function_asset")
    val functionAsset: String,
    @SerializedName("timeout")
    val _timeout: Int?,
    @SerializedName("urls")
    val urls: List<java.net.URL>,
) : Parcelable {

    val timeout: Int
        get() = _timeout ?: 5

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(functionAsset)
        val timeout = _timeout
        if (timeout == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(timeout)
        }
        // The count tells createFromParcel how many serialized entries to read and sizes its list;
        // for example, two URLs are written as 2 followed by two objects.
        out.writeInt(urls.size)
        urls.forEach {
            out.writeSerializable(it)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewsFeedMergeConfiguration> = Creator()
    }

    class Creator : Parcelable.Creator<NewsFeedMergeConfiguration> {
        override fun createFromParcel(parcel: Parcel): NewsFeedMergeConfiguration {
            val functionAsset = parcel.readString()!!
            val timeout = if (parcel.readInt() == 0) null else parcel.readInt()
            val numberOfUrls = parcel.readInt()
            @Suppress("UNCHECKED_CAST")
            val urls = (0 until numberOfUrls).mapTo(ArrayList<Any?>(numberOfUrls)) {
                parcel.readSerializable()
            } as List<URL>
            return NewsFeedMergeConfiguration(functionAsset, timeout, urls)
        }

        override fun newArray(size: Int): Array<NewsFeedMergeConfiguration?> {
            return arrayOfNulls(size)
        }
    }
}
