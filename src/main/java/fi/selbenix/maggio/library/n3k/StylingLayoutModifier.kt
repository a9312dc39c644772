package fi.selbenix.maggio.library.n3k

/**
 * Modifiers that are applied to an element during layout of a split.
 *
 * [ForceHeight] forces a height on the element at its original index.
 * [OmitPlaceholder] marks that the placeholder element at its original
 * index is _not_ to be added.
 */
internal sealed class StylingLayoutModifier {
    /**
     * Several entries may share an index; forcedHeight uses the first in the list.
     */
    data class ForceHeight(val originalIndex: Int, val height: Double) : StylingLayoutModifier()

    data class OmitPlaceholder(val originalIndex: Int) : StylingLayoutModifier()
}
