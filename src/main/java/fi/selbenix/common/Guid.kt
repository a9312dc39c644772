package fi.selbenix.common

import android.os.Parcel
import android.os.Parcelable

import java.text.Normalizer
import java.util.Locale
import java.util.UUID

/**
 * Class for guid value object.
 *
 * Normalizes guid and ensures that guid is never empty. Checking this on caller side is error prone and hard to
 * maintain. Guid is created by newGuid() and returns null if the string is empty or too long. As property string is private
 * and the "constructor" is only accessible from companion object the guid value will always be validated and normalized.
 */

internal class Guid private constructor(private val string: String): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Comparison uses the normalized string, so two Guids built from "ABC" and "abc" are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Guid) return false

        if (string != other.string) return false

        return true
    }

    /**
     * Returns null, with a warning logged, when the string is not in UUID format. The Guid itself
     * stays usable.
     */
    fun getUuid(): UUID? {
        return try {
            UUID.fromString(this.string)
        }
        catch(t: Throwable) {
            Log.warn(t)
            null
        }
    }

    /**
     * Hashes the same normalized string that equals compares, which keeps the two consistent.
     */
    override fun hashCode(): Int {
        return string.hashCode()
    }

    override fun toString(): String {
        return this.string
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(string)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Guid> = Creator()

        @JvmStatic
        fun newGuid(string: String): Guid? {
            if (!isValidGuidString(string)) {
                return null
            }
            val normalizedString = normalizedString(string)
            return Guid(normalizedString)
        }

        private fun isValidGuidString(string: String?): Boolean {
            // Accepts lengths from 1 through 999.
            return string != null && 0 < string.length && 1000 > string.length
        }

        private fun normalizedString(string: String): String {
            var normalized = string
            // Lowercasing uses the root locale so the result does not depend on the device
            // language. NFKD then decomposes compatibility characters, for example "é" into "e"
            // plus a combining accent.
            normalized = normalized.lowercase(Locale.ROOT)
            normalized = Normalizer.normalize(normalized, Normalizer.Form.NFKD)
            return normalized
        }
    }

    class Creator : Parcelable.Creator<Guid> {

        override fun createFromParcel(parcel: Parcel): Guid {
            // Skips validation. The parcel holds a string that was already normalized when it was
            // written. A null string throws.
            return Guid(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Guid?> {
            return arrayOfNulls(size)
        }
    }
}
