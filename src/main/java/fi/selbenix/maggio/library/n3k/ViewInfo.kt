package fi.selbenix.maggio.library.n3k

data class ViewInfo(
    var colorMode: ColorMode,
    var density: Double,
    var rect: LayoutRect,
) : EvaluationNamespace {
    /** The display's scale (pixels per point) and the view's bounds in points. */
    val scale: Double get() = density
    val bounds: LayoutRect get() = rect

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
