/*
 * Turns a list of news items into positioned layout cells. `itemInfos` first groups consecutive
 * related items, optionally reorders small groups, tags each article with its grouping and column,
 * and inserts title cells. `Driver.process` then runs size calculation, column positioning and
 * placement in that order. It may restart the whole pipeline with extra layout modifiers: once to
 * omit placeholders in rows where every item has the configured image, and once to force uniform
 * heights in carousels or configured groups. Each restart is guarded by a check that the same kind
 * of modifier is not already present.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.n3k.LayoutModifiers
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsItem
import fi.selbenix.maggio.library.news.banner.NewsBannerAd
import fi.selbenix.maggio.library.news.styles.NewsListCellLayoutStyle
import kotlin.math.ceil

/**
 * The three stage calculators are always applied in the order size, then columns, then placement;
 * each stage consumes the previous stage's output.
 */
class Driver(
    val columnCalc: ColumnPositionCalculator,
    val log: StylingLog,
    val placementCalculator: PlacementCalculator,
    val screenLayouter: ScreenLayouter,
    val sizeCalculator: SizeCalculator,
) {
    /**
     * Public entry point: converts the items once, then runs the modifier-free first pass.
     */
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
        // Each pass recomputes every stage from the same item infos, so modifiers added by an
        // earlier pass take effect from the sizing stage onward.
        val displayItems = sizeCalculator.displayItems(items, modifiers)
        val columns = columnCalc.position(displayItems)

        // Check if we need to recalc
        val layoutModifiers = layoutSpec.layoutModifiers
        // Placeholder removal runs only when the layout spec configures it, and it is decided from
        // column positions before placement is computed.
        layoutModifiers.removeAdjacentPlaceholderImages?.let { placeholderInfo ->
            // Only add omit-placeholder modifiers once, so this recalculation happens at most one time
            if (!modifiers.containsOmitPlaceholder) {
                val newModifiers = makeOmitAdjacentModifiers(placeholderInfo, columns)
                if (newModifiers.isNotEmpty()) {
                    // Restarts before placement, so this pass's placement is never computed. The
                    // force-height pass below then sees the layout with the rows removed.
                    return process(items, layoutSpec, modifiers.adding(newModifiers))
                }
            }
        }

        val placed = placementCalculator.position(columns)

        // Height equalisation is skipped once any force-height modifier exists, which bounds this
        // recursion.
        if (!modifiers.containsForceHeight) {
            // Look for recalcs.
            val forceHeightItems =
                if (layoutModifiers.forceUniformHeightInCarousel) {
                    // Every inner list whose first article is inside a carousel gets its items set
                    // to that list's tallest height.
                    placed.findCarousels().makeForceHeightModifiers()
                } else {
                    emptyList()
                }
            // For each configured group, the placed inner lists whose first article has the
            // group's layout style (and a collection title, if required) are collected. Each
            // matching list is then equalised separately to its own tallest item.
            val forceUniformHeightItems =
                layoutModifiers.forceUniformHeight
                    .map { group ->
                        // Map to a list of columns which _aren't_ filtered
                        placed.map { column ->
                            val items = column.mapNotNull { it.article }
                            // Only the first article in an inner list decides whether the whole
                            // list matches. Non-article cells are dropped before this check.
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
                        columnsToRecalc.makeForceHeightModifiers()
                    }

            // Configured-group modifiers come first, then carousel ones, then the modifiers
            // already in effect.
            val finalModifiers = (forceUniformHeightItems + forceHeightItems)
            if (finalModifiers.isNotEmpty()) {
                val newModifiers = StylingLayoutModifiers(finalModifiers + modifiers.modifiers)
                return process(items, layoutSpec, newModifiers)
            }
        }

        // Reached only when no pass produced new modifiers.
        return placed
    }
}

/**
 * Children are collected and top-level duplicates of child items removed. The list is then split
 * into runs of consecutive related items, and the optional small-group reordering is applied. Each
 * run is converted to `ItemInfo`, title groups are inserted and everything is flattened.
 */
internal fun itemInfos(list: List<NewsItem>, layouter: ScreenLayouter): List<ItemInfo> {
    val groupedItems = ParentRelationshipKt.removeTopLevelDuplicatesOfChildItems(ParentRelationshipKt.collectChildren(list.toList()))
        .toTypedArray()
        .splitGroups()
        .modifiedItemGroups(layouter)

    // Counts article items across all groups in output order. Ad items do not advance it.
    var top: Int = 0
    return groupedItems
        .mapIndexed { groupIndex, items ->
            val first = items.firstOrNull() ?: return@mapIndexed emptyList<ItemInfo>()
            when (first.itemType) {
                // Ad groups hold a single item, because `shouldExtendGroup` returns false whenever
                // either item is an ad.
                NewsItem.NewsItemType.AD -> items.map<NewsItem, ItemInfo> { ItemInfo.BannerAd(BannerAdInfo(it as NewsBannerAd)) }
                NewsItem.NewsItemType.ARTICLE -> {
                    // Carousel and small-group membership depend on the group's first article
                    // having a title. Collection membership depends on each item's own collection
                    // title.
                    val article = first as NewsArticle
                    // The column index restarts with each group. For example, with two columns,
                    // positions 0 to 4 get columns 0, 1, 0, 1, 0.
                    items.mapIndexed<NewsItem, ItemInfo> { index, item ->
                        val itemArticle = item as NewsArticle
                        ItemInfo.Article(
                            ArticleInfo(
                                itemArticle,
                                groupIndex,
                                items.size,
                                top++,
                                index,
                                index == 0,
                                index == items.size - 1,
                                when {
                                    // The checks are ordered, so a carousel card with a collection
                                    // title counts as inside the carousel even though it also has
                                    // a collection title.
                                    itemArticle.listLayoutStyleType == NewsListCellLayoutStyle.CAROUSEL_CARD && article.collectionTitle != null -> ArticleGrouping.INSIDE_CAROUSEL
                                    itemArticle.collectionTitle != null -> ArticleGrouping.INSIDE_COLLECTION
                                    itemArticle.listLayoutStyleType == NewsListCellLayoutStyle.SMALL_GROUP_ITEM && article.listGroupTitle != null -> ArticleGrouping.INSIDE_SMALL_GROUP
                                    else -> ArticleGrouping.UNGROUPED
                                },
                                index % layouter.numberOfColumns
                            )
                        )
                    }
                }
            }
        }
        .insertTitles().flatten()
}

/**
 * Before each group that starts with an article, at most one single-cell title group is added.
 * Which title it is depends on the first article's grouping.
 */
private fun List<List<ItemInfo>>.insertTitles(): List<List<ItemInfo>> {
    var lastArticle: NewsArticle? = null
    return mutableListOf<List<ItemInfo>>().apply {
        this@insertTitles.forEach { composed ->
            val first = composed.firstOrNull()
            if (first != null && first is ItemInfo.Article) {
                val info = first.info
                val collectionTitle = info.article.collectionTitle
                val listGroupTitle = info.article.listGroupTitle

                // True when there is no earlier article or the earlier one is in a different
                // collection. `lastArticle` only tracks article-led groups, so an ad group between
                // two groups of the same collection does not cause a second collection title.
                val withoutLast = lastArticle?.let { !it.areInSameCollection(info.article) } ?: true

                when {
                    // Carousel and small-group titles do not consult `withoutLast`, so every such
                    // group gets its own title.
                    info.isInsideCarousel && collectionTitle != null -> add(
                        listOf(
                            ItemInfo.Title(
                                TitleInfo(
                                    collectionTitle,
                                    null,
                                    null,
                                    TitleType.CAROUSEL,
                                    info,
                                ),
                            ),
                        ),
                    )

                    info.isInsideCollection && withoutLast && collectionTitle != null -> add(
                        listOf(
                            ItemInfo.Title(
                                TitleInfo(
                                    collectionTitle,
                                    info.article.collectionSubtitle,
                                    info.article.collectionIconAsset,
                                    TitleType.COLLECTION,
                                    info,
                                ),
                            ),
                        ),
                    )

                    info.isInsideSmallGroup && listGroupTitle != null -> add(
                        listOf(
                            ItemInfo.Title(
                                TitleInfo(
                                    listGroupTitle,
                                    null,
                                    null,
                                    TitleType.SMALL_LIST_GROUP,
                                    info,
                                ),
                            ),
                        ),
                    )
                }
                lastArticle = info.article
            }

            add(composed)
        }
    }
}

/**
 * Groups are formed only from consecutive items. The first item always opens a new group, and a
 * non-matching item opens another.
 */
private fun Array<NewsItem>.splitGroups(): List<List<NewsItem>> {
    val groups = mutableListOf<List<NewsItem>>()
    var current = mutableListOf<NewsItem>()
    var lastItem: NewsItem? = null
    for (item in this) {
        if (lastItem != null && lastItem.shouldExtendGroup(item)) {
            current.add(item)
        } else {
            current = mutableListOf(item)
            groups.add(current)
        }
        lastItem = item
    }
    return groups
}

/**
 * Both the list group and the collection must match for an item to join the current group.
 */
private fun NewsItem.shouldExtendGroup(item: NewsItem): Boolean {
    return areInSameListGroup(item) && areInSameCollection(item)
}

private fun NewsItem.areInSameListGroup(item: NewsItem): Boolean {
    if (itemType == NewsItem.NewsItemType.AD || item.itemType == NewsItem.NewsItemType.AD) return false

    val articleA = this as? NewsArticle ?: return false
    val articleB = item as? NewsArticle ?: return false

    if (articleA.layoutStyle != articleB.layoutStyle) return false

    // The check is asymmetric: if the earlier article has no list group title, any later article
    // of the same layout style matches, whatever its title.
    return articleA.listGroupTitle.isNullOrEmpty() || (articleA.listGroupTitle == articleB.listGroupTitle)
}

private fun NewsItem.areInSameCollection(item: NewsItem): Boolean {
    if (itemType == NewsItem.NewsItemType.AD || item.itemType == NewsItem.NewsItemType.AD) return false

    val articleA = this as? NewsArticle ?: return false
    val articleB = item as? NewsArticle ?: return false

    // Two articles with no collection title, subtitle or icon compare equal, so uncollected
    // articles of the same layout style chain into one group.
    return articleA.collectionTitle == articleB.collectionTitle &&
            articleA.collectionSubtitle == articleB.collectionSubtitle &&
            articleA.collectionIconAsset == articleB.collectionIconAsset
}

private fun List<List<NewsItem>>.modifiedItemGroups(
    layouter: ScreenLayouter,
): List<List<NewsItem>> {
    // There is only one reordering rule, and a null result (none configured, or an error) leaves
    // the groups unchanged.
    return when (layouter.safeSmallGroupItemReordering()) {
        null -> this
        LayoutModifiers.SmallGroupItemReordering.Rule.FLOW_TWO_COLUMNS -> reorderArticlesIntoTwoColumns()
    }
}

// Interleaves the first and second half of a small group so that the articles flow down two columns.
private fun List<List<NewsItem>>.reorderArticlesIntoTwoColumns(): List<List<NewsItem>> {
    return map { items ->
        val firstItem = items.firstOrNull()
        if (firstItem == null || firstItem is NewsBannerAd) return@map items

        val article = firstItem as? NewsArticle ?: return@map items
        val articles = items.map { it as NewsArticle }
        val size = items.size
        // Only small-group item groups with at least four items are reordered.
        if (article.listLayoutStyleType != NewsListCellLayoutStyle.SMALL_GROUP_ITEM || size < 4) return@map items

        // With 5 items a to e, `half` is 3: the columns are [a,b,c] and [d,e,null], giving
        // a,d,b,e,c. With 4 items the columns are [a,b] and [c,d], giving a,c,b,d.
        val half = ceil(size / 2.0).toInt()
        val firstColumn = articles.take(half)
        val secondColumn: MutableList<NewsArticle?> = articles.drop(half).toMutableList()
        // Because `half` rounds up, the second column is never longer and is at most one shorter.
        // A single null pad therefore makes the `require` hold.
        if (secondColumn.size < firstColumn.size) secondColumn.add(null)
        require(firstColumn.size == secondColumn.size)

        firstColumn.zip(secondColumn).flatMap { pair ->
            val second = pair.second
            if (second == null) listOf(pair.first) else listOf(pair.first, second)
        }
    }
}

@Suppress("TooGenericExceptionCaught")
private fun ScreenLayouter.safeSmallGroupItemReordering(): LayoutModifiers.SmallGroupItemReordering.Rule? {
    // Any exception while reading the rule is logged and treated as no reordering.
    return try {
        getSmallGroupItemReordering()
    } catch (e: Exception) {
        Log.warn("Error in small group item reordering", e)
        null
    }
}

/**
 * A row qualifies when, for at least one configured image id, every item in the row contains a
 * `DisplayItem.Image` with that id whose `image` is non-null. Every article in a qualifying row
 * becomes an `OmitPlaceholder` modifier keyed by its original index.
 */
internal fun makeOmitAdjacentModifiers(
    removal: LayoutModifiers.AdjacentPlaceholderImageRemoval,
    list: List<ColumnPositionedItem>,
): List<StylingLayoutModifier> {
    val shouldOmit = removal.id.map(::rowHasOnlyPlaceholders).anyPredicate()

    val groupedLines = list.groupBy { it.row }
    // With no qualifying rows the result is empty, so `process` does not restart.
    val rowsToRemove = groupedLines.filter(shouldOmit).takeIf { it.isNotEmpty() } ?: return emptyList()

    return rowsToRemove.values.flatMap { row -> row.map { it.item.article?.articleInfo?.article?.originalIndex } }
        .filterNotNull()
        .map { StylingLayoutModifier.OmitPlaceholder(it) }
}

private fun rowHasOnlyPlaceholders(id: String): (Map.Entry<Int, List<ColumnPositionedItem>>) -> Boolean {
    val imageFinder = image(id)
    return { element -> element.value.all { image -> imageFinder(image.displayItem)?.image != null } }
}

/**
 * Searches `Styling` children depth-first and returns the first match in child order. Rectangles,
 * spacers and text never match.
 */
private fun image(id: String): (DisplayItem) -> DisplayItem.Image? {
    fun findImage(item: DisplayItem): DisplayItem.Image? = when (item) {
        is DisplayItem.Image -> if (item.id == id) {
            item
        } else null

        is DisplayItem.Styling -> item.children.map { findImage(it) }.firstOrNull { it != null }

        is DisplayItem.Rectangle, is DisplayItem.Spacer, is DisplayItem.Text -> null
    }
    return { findImage(it) }
}

/**
 * Combines the per-id predicates so that a row qualifies if any one of them holds.
 */
private fun <T> List<(T) -> Boolean>.anyPredicate(): (T) -> Boolean = { item ->
    any { it(item) }
}

/**
 * Inner lists with fewer than two items are skipped. In the others, every article is forced to the
 * list's maximum height: heights 120, 90, 150 give three `ForceHeight` modifiers of 150.
 */
internal fun List<List<PositionedArticle>>.makeForceHeightModifiers(): List<StylingLayoutModifier> {
    return this.flatMap { items ->
        val heights = items.map { it.positionedItem.frame.height }
        val minMax = if (heights.size < 2) null else heights.minMax()
        if (minMax == null) {
            listOf()
        } else {
            items.map {
                StylingLayoutModifier.ForceHeight(it.articleItem.articleInfo.article.originalIndex, minMax.max)
            }
        }
    }
}

/**
 * Non-article cells are dropped first. An inner list is kept only if its first remaining article
 * is inside a carousel.
 */
internal fun List<List<ListPositionedItem>>.findCarousels(): List<List<PositionedArticle>> {
    return mapNotNull { positionedArticles ->
        positionedArticles.mapNotNull { it.article }
            .takeIf { articles -> articles.firstOrNull()?.isInsideCarousel == true }
    }
}

/**
 * Returns null for an empty list. Otherwise a single pass starts from the first value and tracks
 * both extremes.
 */
private fun List<Double>.minMax(): MinMax? {
    return firstOrNull()?.let { first ->
        var min = first
        var max = first
        drop(1).forEach {
            min = minOf(min, it)
            max = maxOf(max, it)
        }
        return MinMax(min, max)
    }
}
