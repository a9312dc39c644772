/*
 * Records a placed node: its frame in parent coordinates, the parent's origin in the article, its
 * display item and its placed children. PlacementCalculator stores each one under its node id, so
 * position expressions can read its geometry through get.
 */
package fi.selbenix.maggio.library.n3k

data class PositionedItem(
    val frame: LayoutRect,
    val parentInArticle: LayoutPoint,
    val displayItem: DisplayItem,
    val children: List<PositionedItem>,
) : EvaluationNamespace {
    val nodeId: String?
        get() = displayItem.nodeId

    /**
     * Baseline names hold only for text, as frame top plus top padding plus text baseline (y 10,
     * padding 4, baseline 12 gives 26); other nodes answer maxY, and unknown names answer null.
     */
    override fun get(name: String): Any? {
        return when (name) {
            "x" -> frame.x
            "y" -> frame.y
            "width" -> frame.width
            "height" -> frame.height
            "minX" -> frame.x
            "maxX" -> frame.maxX
            "minY" -> frame.y
            "maxY" -> frame.maxY
            "midX" -> frame.midX
            "midY" -> frame.midY
            "baseline" -> (displayItem as? DisplayItem.Text)?.let { item -> frame.y + item.padding.top + item.textFirstBaseline } ?: frame.maxY
            "firstBaseline" -> (displayItem as? DisplayItem.Text)?.let { item -> frame.y + item.padding.top + item.textFirstBaseline } ?: frame.maxY
            "lastBaseline" -> (displayItem as? DisplayItem.Text)?.let { item -> frame.y + item.padding.top + item.textLastBaseline } ?: frame.maxY
            "articleFrame" -> {
                val articleFrame = LayoutRect(
                    x = frame.x + parentInArticle.x,
                    y = frame.y + parentInArticle.y,
                    width = frame.width,
                    height = frame.height
                )

                val item = displayItem as? DisplayItem.Text
                // Baselines here are offsets from the frame top, not absolute, and are null for
                // non-text nodes.
                ArticleRelativePositionedItem(
                    articleFrame,
                    firstBaseline = item?.let { it.padding.top + it.textFirstBaseline },
                    lastBaseline = item?.let { it.padding.top + it.textLastBaseline },
                )
            }
            else -> null
        }
    }

    /**
     * Only text, image and rectangle nodes can take a squeeze limit; squeezableItem still searches
     * the children of the others.
     */
    val isSqueezable: Boolean
        get() {
            return when (displayItem) {
                is DisplayItem.Text -> true
                is DisplayItem.Image -> true
                is DisplayItem.Rectangle -> true
                is DisplayItem.Styling -> false
                DisplayItem.Spacer -> false
            }
        }
}
