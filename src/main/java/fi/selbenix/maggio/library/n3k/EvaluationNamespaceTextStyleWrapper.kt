/*
 * Exposes a text style's font measures under the name "font"; the font wrapper is created on first
 * use and reused afterwards.
 */
package fi.selbenix.maggio.library.n3k

data class EvaluationNamespaceTextStyleWrapper(
    val textStyle: DisplayTextStyle,
) : EvaluationNamespace {
    val fontInfo by lazy {
        EvaluationNamespaceFontInfoWrapper(textStyle)
    }

    override fun get(name: String): Any? = when (name) {
        "font" -> fontInfo
        else -> null
    }
}
