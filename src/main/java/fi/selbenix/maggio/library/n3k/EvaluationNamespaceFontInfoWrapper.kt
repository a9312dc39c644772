/*
 * Exposes a text style's font measures: pointSize from the font descriptor, lineHeight from the
 * metrics, and capHeight as the negated metrics top.
 */
package fi.selbenix.maggio.library.n3k

data class EvaluationNamespaceFontInfoWrapper(
    val textStyle: DisplayTextStyle,
) : EvaluationNamespace {
    override fun get(name: String) = when (name) {
        "pointSize" -> textStyle.font.fontDescriptor.size
        "lineHeight" -> textStyle.font.metrics.let {
            // For example, top -20, bottom 5 and leading 2 give 5 + 20 + 2 = 27.
            it.bottom - it.top + it.leading
        }
        "capHeight" -> -textStyle.font.metrics.top
        else -> null
    }
}
