package fi.selbenix.maggio.library.news

import android.os.Parcel
import android.os.Parcelable

/**
 * A table-of-contents line of the article swiper: a tab (level 0) or a section (level 1) and the
 * 1-based swiper position where it starts.
 */
data class TocViewEntry(
    val title: String,
    val level: Int,
    val pageNumber: Int?,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeInt(level)
        out.writeValue(pageNumber)
    }

    class Creator : Parcelable.Creator<TocViewEntry> {
        override fun createFromParcel(parcel: Parcel): TocViewEntry =
            TocViewEntry(parcel.readString()!!, parcel.readInt(), parcel.readValue(Int::class.java.classLoader) as Int?)

        override fun newArray(size: Int): Array<TocViewEntry?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<TocViewEntry> = Creator()
    }
}
