/*
 * Holds a remote URL and a local name, filled by Gson from the remote_url and local_name keys and
 * passed between Android components as a Parcelable. writeToParcel and Creator must handle the two
 * strings in the same order.
 */
package fi.selbenix.maggio.library.news.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NewsAsset(
    @SerializedName("remote_url")
    val url: String,
    @SerializedName("local_name")
    val localName: String,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(url)
        out.writeString(localName)
    }

    class Creator : Parcelable.Creator<NewsAsset> {
        override fun createFromParcel(parcel: Parcel): NewsAsset {
            // Both reads use !!, so a parcel carrying a null string throws here; writeToParcel
            // only writes the two non-null fields.
            return NewsAsset(
                parcel.readString()!!,
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<NewsAsset?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<NewsAsset> = Creator()
    }
}
