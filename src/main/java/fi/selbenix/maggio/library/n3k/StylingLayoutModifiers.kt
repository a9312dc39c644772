/*
 * Holds the split-layout modifiers and answers queries about them by original index. The list is
 * never changed in place: `adding` returns a new instance with the new modifiers placed first.
 * Because `forcedHeight` takes the first match, a newly added height for an index wins over an
 * older one.
 */
package fi.selbenix.maggio.library.n3k

/**
 * A collection of [StylingLayoutModifier] objects, used to modify the layout
 * of a split.
 */
@SuppressWarnings("Detekt.MatchingDeclarationName")
internal data class StylingLayoutModifiers(val modifiers: List<StylingLayoutModifier>) {
    fun adding(modifiers: List<StylingLayoutModifier>): StylingLayoutModifiers {
        // New modifiers go before the existing ones, which gives them priority in first-match
        // lookups.
        return StylingLayoutModifiers(modifiers + this.modifiers)
    }

    /**
     * Returns the height of the first ForceHeight for this index, or null if there is none.
     */
    fun forcedHeight(originalIndex: Int): Double? {
        return (
            modifiers.firstOrNull {
                (it as? StylingLayoutModifier.ForceHeight)?.originalIndex == originalIndex
            } as? StylingLayoutModifier.ForceHeight
            )?.height
    }

    val containsForceHeight: Boolean
        get() {
            return modifiers.any { it is StylingLayoutModifier.ForceHeight }
        }

    val containsOmitPlaceholder: Boolean
        get() {
            return modifiers.any { it is StylingLayoutModifier.OmitPlaceholder }
        }

    /**
     * True if any OmitPlaceholder names this index; duplicates make no difference.
     */
    fun shouldOmitPlaceholder(originalIndex: Int): Boolean {
        return modifiers.any {
            (it as? StylingLayoutModifier.OmitPlaceholder)?.originalIndex == originalIndex
        }
    }

    companion object {
        /**
         * A shared instance with no modifiers, under which no height is forced and no placeholder
         * is omitted.
         */
        val empty = StylingLayoutModifiers(emptyList())
    }
}
