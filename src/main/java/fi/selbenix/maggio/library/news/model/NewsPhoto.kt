/*
 * Describes a photo that Gson fills from snake_case keys; only url is non-null. The Parcelable
 * code writes and reads its seven fields in one fixed order. matchesUrl checks a given URL against
 * the publisher URL and the local name.
 */
package fi.selbenix.maggio.library.news.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NewsPhoto(
    @SerializedName("remote_url")
    val url: String,
    @SerializedName("caption")
    val caption: String?,
    @SerializedName("local_name")
    val localName: String?,
    @SerializedName("publisher_remote_url")
    val publisherUrl: String?,
    @SerializedName("required_by_html")
    val requiredByHtml: Boolean,
    @SerializedName("analytics_data")
    val analyticsData: String?,
    @SerializedName("scale_to_device_dimensions")
    val canScale: Boolean,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares against publisherUrl and localName but never url; a null field cannot equal the
     * non-null argument, so a photo with both fields null matches nothing.
     */
    fun matchesUrl(url: String): Boolean {
        return publisherUrl == url || url == localName
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(url)
        out.writeString(caption)
        out.writeString(localName)
        out.writeString(publisherUrl)
        // Booleans are written as ints, 1 for true and 0 for false; createFromParcel reads any
        // non-zero int as true.
        out.writeInt(if (requiredByHtml) 1 else 0)
        out.writeString(analyticsData)
        out.writeInt(if (canScale) 1 else 0)
    }

    class Creator : Parcelable.Creator<NewsPhoto> {
        override fun createFromParcel(parcel: Parcel): NewsPhoto {
            // Arguments follow the exact write order of writeToParcel; only the first string, url,
            // is forced non-null with !!.
            return NewsPhoto(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<NewsPhoto?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<NewsPhoto> = Creator()
    }
}
