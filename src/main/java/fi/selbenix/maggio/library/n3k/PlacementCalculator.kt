package fi.selbenix.maggio.library.n3k

import fi.selbenix.maggio.library.n3k.TranslateKt.makeTranslateX
import fi.selbenix.maggio.library.n3k.TranslateKt.makeTranslateY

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
