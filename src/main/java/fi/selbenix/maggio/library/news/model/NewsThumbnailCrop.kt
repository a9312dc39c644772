/*
 * Holds a crop centre as two floats, filled by Gson from the center_x and center_y keys and passed
 * between Android components as a Parcelable. The two floats always go into the parcel in x-then-y
 * order.
 */
package fi.selbenix.maggio.library.news.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NewsThumbnailCrop(
    @SerializedName("center_x")
    val centerX: Float,
    @SerializedName("center_y")
    val centerY: Float
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeFloat(centerX)
        out.writeFloat(centerY)
    }

    class Creator : Parcelable.Creator<NewsThumbnailCrop> {
        override fun createFromParcel(parcel: Parcel): NewsThumbnailCrop {
            // Reads centerX before centerY, as writeToParcel wrote them; reading them the other
            // way round would swap the point without any error.
            return NewsThumbnailCrop(
                parcel.readFloat(),
                parcel.readFloat()
            )
        }

        override fun newArray(size: Int): Array<NewsThumbnailCrop?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<NewsThumbnailCrop> = Creator()
    }
}
