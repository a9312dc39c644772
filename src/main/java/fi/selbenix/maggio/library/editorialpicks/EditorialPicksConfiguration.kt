package fi.selbenix.maggio.library.editorialpicks

import android.os.Parcel
import android.os.Parcelable
import java.net.URL

/**
 * A class for configuring editorial picks.
 * @param url the url that contains the list of editorial picks in JSON format
 */
data class EditorialPicksConfiguration(val url: URL) : Parcelable {
    /**
     * Reads back the one string writeToParcel wrote; URL throws MalformedURLException if it does
     * not parse.
     */
    constructor(parcel: Parcel) : this(
        URL(parcel.readString()),
    )

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the URL's string form is parcelled, so the reading constructor must read exactly
        // one string.
        parcel.writeString(url.toString())
    }

    companion object CREATOR : Parcelable.Creator<EditorialPicksConfiguration> {
        override fun createFromParcel(parcel: Parcel): EditorialPicksConfiguration {
            return EditorialPicksConfiguration(parcel)
        }

        override fun newArray(size: Int): Array<EditorialPicksConfiguration?> {
            return arrayOfNulls(size)
        }
    }
}
