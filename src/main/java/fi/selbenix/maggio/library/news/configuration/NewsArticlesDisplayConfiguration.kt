/*
 * Carries the display settings for the news article browser and pay meter, and can be passed
 * between Android components as a Parcelable. writeToParcel writes the nine fields in constructor
 * order, and CREATOR.createFromParcel reads them back in that same order to rebuild an equal
 * instance. The close mode is kept as a raw string and only turned into an enum when asked for.
 */
package fi.selbenix.maggio.library.news.configuration

import android.os.Parcel
import android.os.Parcelable
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.maggio.library.model.ArticleCloseMode

data class NewsArticlesDisplayConfiguration(
    val articleBrowserBackgroundColor: ColorGroup,
    val articleBrowserTintColor: ColorGroup,
    val articleBrowserForegroundColor: ColorGroup,
    val articleBrowserDividerColor: ColorGroup,
    val showArticleCounter: Boolean,
    val paymeterBackgroundColor: ColorGroup,
    val paymeterTextColor: ColorGroup,
    val articleCloseModeRawValue: String,
    val allowWebViewUserZoom: Boolean,
) : Parcelable {
    fun getArticleCloseMode(): ArticleCloseMode {
        // The raw value is uppercased before lookup, so "swipe" is looked up as "SWIPE"; valueOf
        // throws IllegalArgumentException when no constant matches.
        return ArticleCloseMode.valueOf(this.articleCloseModeRawValue.uppercase())
    }

    companion object CREATOR : Parcelable.Creator<NewsArticlesDisplayConfiguration> {
        override fun createFromParcel(parcel: Parcel): NewsArticlesDisplayConfiguration {
            // The arguments must be read in the exact order writeToParcel wrote them; the !!
            // throws if a color or the close-mode string was written as null.
            return NewsArticlesDisplayConfiguration(
                parcel.readParcelable(NewsArticlesDisplayConfiguration::class.java.classLoader)!!,
                parcel.readParcelable(NewsArticlesDisplayConfiguration::class.java.classLoader)!!,
                parcel.readParcelable(NewsArticlesDisplayConfiguration::class.java.classLoader)!!,
                parcel.readParcelable(NewsArticlesDisplayConfiguration::class.java.classLoader)!!,
                parcel.readInt() != 0,
                parcel.readParcelable(NewsArticlesDisplayConfiguration::class.java.classLoader)!!,
                parcel.readParcelable(NewsArticlesDisplayConfiguration::class.java.classLoader)!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<NewsArticlesDisplayConfiguration?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        // Zero means the parcel holds no file descriptors.
        return 0
    }

    /**
     * Reordering, adding or removing a write here without the same change in createFromParcel
     * would shift every later read onto the wrong field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(articleBrowserBackgroundColor, flags)
        parcel.writeParcelable(articleBrowserTintColor, flags)
        parcel.writeParcelable(articleBrowserForegroundColor, flags)
        parcel.writeParcelable(articleBrowserDividerColor, flags)
        parcel.writeInt(if (showArticleCounter) 1 else 0)
        parcel.writeParcelable(paymeterBackgroundColor, flags)
        parcel.writeParcelable(paymeterTextColor, flags)
        parcel.writeString(articleCloseModeRawValue)
        parcel.writeInt(if (allowWebViewUserZoom) 1 else 0)
    }
}
