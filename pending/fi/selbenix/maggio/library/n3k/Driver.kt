package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.maggio.library.news.NewsItem

class Driver(
    val columnCalc: ColumnPositionCalculator,
    val log: StylingLog,
    val placementCalculator: PlacementCalculator,
    val screenLayouter: ScreenLayouter,
    val sizeCalculator: SizeCalculator,
) {
    fun process(
        items: List<NewsItem>,
        layoutSpec: LayoutSpecification,
    ): List<List<ListPositionedItem>> {
        val itemInfos = itemInfos(items, screenLayouter)
        return process(itemInfos, layoutSpec)
    }

    private fun process(
        items: List<ItemInfo>,
        layoutSpec: LayoutSpecification,
        modifiers: StylingLayoutModifiers = StylingLayoutModifiers.empty,
    ): List<List<ListPositionedItem>> {
        val displayItems = sizeCalculator.displayItems(items, modifiers)
        val columns = columnCalc.position(displayItems)

        // Check if we need to recalc
        val lo = layoutSpec.layoutModifiers
        // Placeholder omission is decided from the columns before placement. A recalculation
        // restarts from sizing, so placement only ever sees the final columns.
        lo.removeAdjacentPlaceholderImages?.let { placeholderInfo ->
            // Only add omit-placeholder modifiers once, so this recalculation happens at most one time
            if (!modifiers.containsOmitPlaceholder) {
                val newModifiers = makeOmitAdjacentModifiers(placeholderInfo, columns)
                if (newModifiers.isNotEmpty()) {
                    // Sizes and columns are recomputed from the same items with the added
                    // modifiers.
                    return process(items, layoutSpec, modifiers.adding(newModifiers))
                }
            }
        }

        val placed = placementCalculator.position(columns)

        // This step is skipped when force-height modifiers are already present, so a recalculated
        // pass does not repeat it.
        if (!modifiers.containsForceHeight) {
            // Look for recalcs.
            val forceHeightItems =
                if (lo.forceUniformHeightInCarousel) {
                    makeForceHeightModifiers(findCarousels(placed))
                } else {
                    emptyList()
                }
            // Each group selects the placed columns whose first article matches its list layout
            // style. When the group requires a collection title, the article must also have one.
            // Each group's selection becomes its own set of modifiers.
            val forceUniformHeightItems =
                lo.forceUniformHeight
                    .map { group ->
                        // Map to a list of columns which _aren't_ filtered
                        placed.map { column ->
                            val items = column.mapNotNull { it.article }
                            // Only the first article decides for the whole column. Columns without
                            // any article are dropped.
                            val item = items.firstOrNull()
                            if (item == null) {
                                null
                            } else {
                                val articleItem = item.articleItem
                                val article = articleItem?.articleInfo
                                val content = article?.article

                                if (articleItem == null || article == null || content == null) {
                                    null
                                } else if (content.layoutStyle != group.listLayoutStyle) {
                                    // Bail ASAP if not the article we're looking for
                                    null
                                } else if (group.requireCollection && content.collectionTitle == null) {
                                    null
                                } else {
                                    items
                                }
                            }
                        }.filterNotNull()
                    }.flatMap { columnsToRecalc ->
                        makeForceHeightModifiers(columnsToRecalc)
                    }

            val finalModifiers = (forceUniformHeightItems + forceHeightItems)
            if (finalModifiers.isNotEmpty()) {
                // New modifiers go ahead of the existing ones, and the whole layout is computed
                // again.
                val newModifiers = StylingLayoutModifiers(finalModifiers + modifiers.modifiers)
                return process(items, layoutSpec, newModifiers)
            }
        }

        // This is reached only when no further modifiers were produced.
        return placed
    }
}
