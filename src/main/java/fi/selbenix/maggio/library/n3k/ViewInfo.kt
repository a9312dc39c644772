package fi.selbenix.maggio.library.n3k

data class ViewInfo(
    var colorMode: ColorMode,
    var scale: Double,
    var bounds: LayoutRect,
) : EvaluationNamespace {
    /**
     * Only "width" resolves, from bounds; any other name yields null.
     */
    override fun get(name: String): Any? {
        return when (name) {
            "width" -> this.bounds.width
            else -> null
        }
    }
}
