package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.FlowAlignment
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.maggio.library.n3k.TranslateKt.makeTranslateX
import fi.selbenix.maggio.library.n3k.TranslateKt.makeTranslateY
import kotlin.math.max

/**
 * Places the sized items: rows stack from the screen layout's origin down, an item sits at its
 * column's x, carousel items of a row sit side by side. Inside an item, children stack top to
 * bottom (or flow left to right), each moved by its own x, y, midY or firstBaseline expression (or
 * the first of its position switches whose condition holds). Those expressions see `self` (the
 * node's `width`, `height`, `defaultX`, `defaultY`, and `translateX`/`translateY`, which turn a
 * position in the article into one in the parent) and the nodes of the article by id. A styling
 * node without a height of its own is as tall as its children and padding, at least its
 * `minHeight`; when its content overflows its height, the nodes of its `squeezeOrder` give way in
 * turn. Frames are in points, rounded to device pixels.
 */
class PlacementCalculator(
    private val assetAccess: AssetAccess,
    private val dateFormatters: DateFormatters,
    private val layoutSpec: LayoutSpecification,
    private val log: StylingLog,
    private val makeContext: (EvaluationNamespace) -> EvaluationContext,
    private val rounder: (Double) -> Double,
    private val scaler: ValueScaler,
    private val layouter: ScreenLayouter,
    private val typefaceMetrics: TypefaceMetrics,
) {
    private val standardNames: Map<String, Any?> by lazy {
        makeStandardNames(assetAccess, dateFormatters, Fonts.make(layoutSpec), log, layoutSpec, scaler, layouter, typefaceMetrics, layouter.backgroundColor)
    }

    /** One list per row, in row order. */
    fun position(items: List<ColumnPositionedItem>): List<List<ListPositionedItem>> {
        val rows = mutableListOf<List<ListPositionedItem>>()
        var y = layouter.origin.y
        items.groupBy { it.row }.toSortedMap().values.forEach { row ->
            var carouselX = layouter.origin.x
            var bottom = y
            rows += row.map { columnItem ->
                val x = if (columnItem.isInsideCarousel) carouselX else layouter.originX(columnItem.column)
                val positioned = placeItem(columnItem.item, LayoutRect.point(x, y))
                carouselX = positioned.frame.maxX + (layouter.columns?.separator ?: 0.0)
                bottom = max(bottom, positioned.frame.maxY)
                when (val sized = columnItem.item) {
                    is SizedItem.Article -> ListPositionedItem.Article(PositionedArticle(sized.item, positioned, columnItem.startsNewRow))
                    is SizedItem.Title -> ListPositionedItem.SectionTitle(PositionedSectionTitle(sized.item, positioned))
                    is SizedItem.BannerAd -> ListPositionedItem.BannerAd(PositionedBannerAd(sized.item, positioned))
                }
            }
            y = bottom
        }
        return rows
    }

    private fun placeItem(item: SizedItem, origin: LayoutPoint): PositionedItem {
        val names = HashMap<String, Any>()
        standardNames.forEach { (k, v) -> if (v != null) names[k] = v }
        addDisplayItems(item.displayItem, names)
        return place(item.displayItem, origin, LayoutPoint.zero, names, emptyMap(), null, root = true)
    }

    private fun number(node: ExpressionTreeNode?, namespace: EvaluationNamespace): Double? =
        node?.let { runCatching { evaluate(it, makeContext(namespace)) }.onFailure { e -> log.warn("Failed to evaluate position", e) }.getOrNull() }
            ?.let { asDouble(it) }

    /**
     * Places [item] with its top left at [origin] (in its parent), [parentInArticle] being the
     * parent's origin in the article. [limits] hold the heights that squeezing gave nodes by id.
     */
    private fun place(
        item: DisplayItem,
        origin: LayoutPoint,
        parentInArticle: LayoutPoint,
        names: MutableMap<String, Any>,
        limits: Map<String, Double>,
        room: Double?,
        scope: Map<String, Any?> = emptyMap(),
        root: Boolean = false,
    ): PositionedItem {
        val display = item.nodeId?.let { limits[it] }?.let { item.limitHeight(it) } ?: item
        // A styling node's names (its bindings and self) hold for it and the nodes inside it.
        val nodeScope = (display as? DisplayItem.Styling)?.sizingNames ?: scope
        val selfValues = HashMap<String, Any>()
        (nodeScope["self"] as? Map<*, *>)?.forEach { (k, v) -> if (k != null && v != null) selfValues[k.toString()] = v }
        val namespace = MutableMapNamespace(HashMap(names).also { map ->
            nodeScope.forEach { (k, v) -> if (v != null) map[k] = v }
            map["self"] = MutableMapNamespace(selfValues)
        })
        val (width, height, children) = when (display) {
            // The children of the item's root are placed in the article's own coordinates.
            is DisplayItem.Styling -> placeChildren(display, LayoutPoint.zero, if (root) LayoutPoint.zero else parentInArticle.moving(origin.x, origin.y), names, limits, nodeScope)
            DisplayItem.Spacer -> Triple(room ?: 0.0, 0.0, emptyList())
            else -> {
                val size = display.nodeSize ?: Size(0.0, 0.0)
                val padding = (display as? DisplayItem.Text)?.padding ?: (display as? DisplayItem.Image)?.padding ?: EdgeInsets.zero
                Triple(size.width + padding.width, size.height + padding.height, emptyList())
            }
        }
        addToSelf(namespace, Size(width, height), origin, parentInArticle)

        var x: Double = origin.x
        var y: Double = origin.y
        val (xExpr, yExpr, midYExpr, baselineExpr) = positionNodes(display, namespace)
        number(xExpr, namespace)?.let { x = it }
        number(yExpr, namespace)?.let { y = it }
        number(midYExpr, namespace)?.let { y = it - height / 2 }
        number(baselineExpr, namespace)?.let { baseline ->
            (display as? DisplayItem.Text)?.let { y = baseline - it.padding.top - it.textFirstBaseline }
        }
        val frame = LayoutRect(rounder(x), rounder(y), rounder(width), rounder(height))
        return PositionedItem(frame, parentInArticle, display, children)
    }

    private data class PositionNodes(val x: ExpressionTreeNode?, val y: ExpressionTreeNode?, val midY: ExpressionTreeNode?, val firstBaseline: ExpressionTreeNode?)

    /** The node's own position, or that of the first position switch whose condition holds. */
    private fun positionNodes(item: DisplayItem, namespace: EvaluationNamespace): PositionNodes {
        fun holds(condition: ExpressionTreeNode) =
            runCatching { evaluateConditional(condition, makeContext(namespace)) }.onFailure { log.warn("Error evaluating position switch", it) }.getOrDefault(false)
        return when (item) {
            is DisplayItem.Styling -> item.positionSwitch?.firstOrNull { holds(it.condition) }?.let { PositionNodes(it.x, it.y, null, null) }
                ?: PositionNodes(item.x, item.y, null, null)
            is DisplayItem.Text -> item.positionSwitch?.firstOrNull { holds(it.condition) }?.let { PositionNodes(it.x, it.y, it.midY, it.firstBaseline) }
                ?: PositionNodes(item.x, item.y, item.midY, item.firstBaseline)
            is DisplayItem.Image -> item.positionSwitch?.firstOrNull { holds(it.condition) }?.let { PositionNodes(it.x, it.y, it.midY, null) }
                ?: PositionNodes(item.x, item.y, item.midY, null)
            is DisplayItem.Rectangle -> item.positionSwitch?.firstOrNull { holds(it.condition) }?.let { PositionNodes(it.x, it.y, it.midY, null) }
                ?: PositionNodes(item.x, item.y, item.midY, null)
            DisplayItem.Spacer -> PositionNodes(null, null, null, null)
        }
    }

    /** The styling node's width and height, and its children placed inside its padding. */
    private fun placeChildren(
        styling: DisplayItem.Styling,
        origin: LayoutPoint,
        inArticle: LayoutPoint,
        names: MutableMap<String, Any>,
        given: Map<String, Double>,
        scope: Map<String, Any?>,
    ): Triple<Double, Double, List<PositionedItem>> {
        val width = styling.width ?: 0.0
        val limits = given.toMutableMap()
        fun layoutOnce(): List<PositionedItem> {
            val placed = mutableListOf<PositionedItem>()
            var x = origin.x + styling.padding.left
            var y = origin.y + styling.padding.top
            for ((index, child) in styling.children.withIndex()) {
                // In a flow, a spacer gets what the later children leave, shared with the later spacers.
                val later = styling.children.drop(index + 1)
                val room = if (styling.childLayout is DisplayItem.Styling.ChildLayout.FlowHorizontal) {
                    max(0.0, origin.x + styling.padding.left + width - styling.padding.width - x - later.sumOf { flowWidth(it) }) / (1 + later.count { it === DisplayItem.Spacer })
                } else width - styling.padding.width
                val positioned = place(child, LayoutRect.point(x, y), inArticle, names, limits, room, scope)
                positioned.nodeId?.let { names[it] = positioned }
                placed += positioned
                when (styling.childLayout) {
                    is DisplayItem.Styling.ChildLayout.FlowHorizontal -> x = positioned.frame.maxX
                    DisplayItem.Styling.ChildLayout.LinearVertical -> y = max(y, positioned.frame.maxY)
                }
            }
            val flow = styling.childLayout as? DisplayItem.Styling.ChildLayout.FlowHorizontal
            if (flow?.flowAlignment == FlowAlignment.CENTER && placed.isNotEmpty()) {
                val shift = (width - styling.padding.width - (placed.last().frame.maxX - placed.first().frame.x)) / 2
                return placed.map { it.copy(frame = it.frame.moving(shift, 0.0)) }
            }
            return placed
        }

        var placed = layoutOnce()
        val contentBottom = { items: List<PositionedItem> -> items.maxOfOrNull { it.frame.maxY } ?: (origin.y + styling.padding.top) }
        val fixedHeight = styling.height
        if (fixedHeight != null) {
            for (id in styling.squeezeOrder) {
                val overflow = contentBottom(placed) - (origin.y + fixedHeight - styling.padding.bottom)
                if (overflow <= 0.0) break
                val item = squeezableItem(id, placed) ?: continue
                limits[id] = max(0.0, (item.displayItem.nodeSize?.height ?: item.frame.height) - overflow)
                placed = layoutOnce()
            }
        }
        val minHeight = number(styling.minHeight, MapNamespace(names + scope)) ?: 0.0
        val height = fixedHeight ?: max(minHeight, contentBottom(placed) + styling.padding.bottom - origin.y)
        return Triple(width, height, placed)
    }
}

/** The width that [item] takes in a horizontal flow; a spacer has none of its own. */
private fun flowWidth(item: DisplayItem): Double = when (item) {
    is DisplayItem.Styling -> item.width ?: 0.0
    DisplayItem.Spacer -> 0.0
    else -> (item.nodeSize?.width ?: 0.0) + ((item as? DisplayItem.Text)?.padding ?: (item as? DisplayItem.Image)?.padding ?: EdgeInsets.zero).width
}

/**
 * Depth-first, parent before children. The first match in list order wins. A matching id on a
 * non-squeezable item is skipped, but its children are still searched.
 */
private fun squeezableItem(nodeId: String, items: List<PositionedItem>): PositionedItem? {
    items.forEach {
        if (it.isSqueezable && it.nodeId == nodeId) {
            return it
        }

        squeezableItem(nodeId, it.children)?.let { return it }
    }

    return null
}

/**
 * Records every item that has an id, recursing only into Styling children. A repeated id
 * overwrites the earlier entry.
 */
private fun addDisplayItems(item: DisplayItem, map: MutableMap<String, Any>) {
    when (item) {
        is DisplayItem.Text -> {
            item.id?.let { map[it] = item }
        }

        is DisplayItem.Image -> {
            item.id?.let { map[it] = item }
        }

        is DisplayItem.Rectangle -> {
            item.id?.let { map[it] = item }
        }

        is DisplayItem.Spacer -> {}
        is DisplayItem.Styling -> {
            item.id?.let { map[it] = item }

            item.children.forEach {
                addDisplayItems(it, map)
            }
        }
    }
}

private fun <NS : EvaluationNamespaceWritable> modifySelf(
    namespace: NS,
    modifier: (MutableMap<String, Any>) -> Unit,
) {
    // Does nothing when "self" is absent or is not a MutableMapNamespace.
    val selfNamespace = namespace["self"] as? MutableMapNamespace ?: return
    modifier(selfNamespace.values)
}

private fun <NS : EvaluationNamespaceWritable> addToSelf(
    namespace: NS,
    renderedSize: Size,
    defaultOrigin: LayoutPoint,
    parentInArticle: LayoutPoint,
) = modifySelf(namespace) {
    it["height"] = renderedSize.height
    it["width"] = renderedSize.width
    it["defaultX"] = defaultOrigin.x
    it["defaultY"] = defaultOrigin.y
    it["translateX"] = makeTranslateX(parentInArticle)
    it["translateY"] = makeTranslateY(parentInArticle)
}
