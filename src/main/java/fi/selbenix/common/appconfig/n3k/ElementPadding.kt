package fi.selbenix.common.appconfig.n3k

/**
 * Various padding types for elements.
 */
sealed class ElementPadding {
    /** Single padding for all sides */
    data class Single(val padding: ParsedPadding) : ElementPadding()

    /** Padding for vertical + horizontal sides */
    data class Directional(
        val vertical: ParsedPadding,
        val horizontal: ParsedPadding,
    ) : ElementPadding()

    /** Specific padding for each side */
    data class AllSides(
        val top: ParsedPadding,
        val right: ParsedPadding,
        val bottom: ParsedPadding,
        val left: ParsedPadding,
    ) : ElementPadding()

    /**
     * Each accessor returns null unless this is exactly that subtype, so callers can branch with
     * ?. instead of casting.
     */
    val asSingle get() = this as? Single
    val asDirectional get() = this as? Directional
    val asAllSides get() = this as? AllSides
}
