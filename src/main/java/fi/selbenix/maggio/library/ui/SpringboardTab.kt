/*
 * Identifies a springboard tab by a string and a set of product tags, and is Serializable so it
 * can be passed in serialized form.
 */
package fi.selbenix.maggio.library.ui

import java.io.Serializable

data class SpringboardTab(val identifier: String, val productTags: Array<String>) : Serializable {
    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SpringboardTab

        if (identifier != other.identifier) return false
        if (!productTags.contentEquals(other.productTags)) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses contentHashCode so tabs that are equal by content hash alike, e.g. two separate
        // ["a","b"] arrays.
        return identifier.hashCode() * 31 + productTags.contentHashCode()
    }

    override fun toString(): String {
        // contentToString prints the tags rather than the array reference.
        return "SpringboardTab(identifier=$identifier, productTags=${productTags.contentToString()})"
    }
}
