/*
 * Answers name lookups about a laid-out frame, turning baseline offsets into absolute y positions.
 */
package fi.selbenix.maggio.library.n3k

data class ArticleRelativePositionedItem(
    val frame: LayoutRect,
    val firstBaseline: Double?,
    val lastBaseline: Double?,
) : EvaluationNamespace {
    override fun get(name: String): Any? {
        return when (name) {
            "baseline", "firstBaseline" -> firstBaseline?.let { frame.y + it } ?: frame.maxY
            "lastBaseline" -> lastBaseline?.let { frame.y + it } ?: frame.maxY
            "x", "minX" -> frame.x
            "y", "minY" -> frame.y
            "width" -> frame.width
            "height" -> frame.height
            "maxY" -> frame.maxY
            "maxX" -> frame.maxX
            "midX" -> frame.midX
            "midY" -> frame.midY
            else -> null
        }
    }
}
