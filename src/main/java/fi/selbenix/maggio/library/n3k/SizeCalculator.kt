/*
 * Turns each feed item into a sized tree of display items. For every item it fills a namespace
 * with the standard names and a per-item `self` map, asks the layout selector for a layout, and
 * then walks that layout's node tree recursively. Each node evaluates its expressions in a
 * namespace copied from its parent's and adds its own bindings. Widths flow downward: a node's
 * children get its width less its padding. Text is measured with StaticLayout. A failing or
 * excluded node is dropped and logged without stopping its siblings, and a failing item is dropped
 * without stopping the other items.
 */
package fi.selbenix.maggio.library.n3k

import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.SpannableString
import android.text.StaticLayout
import android.text.TextPaint
import fi.selbenix.common.appconfig.n3k.ChildLayout
import fi.selbenix.common.appconfig.n3k.ElementPadding
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.FlowAlignment
import fi.selbenix.common.appconfig.n3k.LayoutNode
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.common.appconfig.n3k.ParsedPadding
import fi.selbenix.common.appconfig.n3k.StylingContentNode
import fi.selbenix.common.appconfig.n3k.TextAlignment
import fi.selbenix.common.appconfig.n3k.TextNode
import fi.selbenix.common.unsafeCast
import fi.selbenix.maggio.library.news.NewsArticleDateFormatting
import java.util.Calendar
import java.util.Date
import kotlin.math.ceil
import kotlin.math.max

/**
 * Sizes the feed items: picks each item's layout, then builds its display item tree, every node
 * measured in points within the width that its parent (or its column span) gives it. Positions
 * are left to [PlacementCalculator]; a styling node keeps its own height only when its spec or a
 * force-height modifier gives one.
 *
 * Item expressions see the standard names and `self`: `article`, `articleInfo`, `formattedDate`,
 * `titleInfo`, `bannerAd`, `root` (the screen layouter), `view`, `savedArticles` and, inside a
 * styling node, its `width` (and `height` when it has one). A `forEach` node sees its element as `self.item` and its
 * index as `self.index`.
 */
class SizeCalculator private constructor(
    private val articleDateFormatter: NewsArticleDateFormatting,
    private val assetAccess: AssetAccess,
    private val dateFormatters: DateFormatters,
    private val layoutSpec: LayoutSpecification,
    private val log: StylingLog,
    private val scaler: ValueScaler,
    private val layouter: ScreenLayouter,
    private val typefaceMetrics: TypefaceMetrics,
    private val viewInfo: ViewInfo,
    private val savedArticles: SavedArticles,
) {
    /**
     * Fonts are built once from the spec and shared by every evaluation context this instance
     * creates.
     */
    private val fonts = Fonts.make(layoutSpec)
    /**
     * Built on first use and then shared by all items; `styling` compares values against this same
     * map by identity to find a node's own bindings.
     */
    private val standardNames: Map<String, Any?> by lazy {
        makeStandardNames(assetAccess, dateFormatters, fonts, log, layoutSpec, scaler, layouter, typefaceMetrics, layouter.backgroundColor)
    }
    /**
     * The selector gets a context factory so that layout-choice expressions evaluate with the same
     * fonts, scaler and typeface metrics as sizing does.
     */
    private val layoutSelector = LayoutSelector(layoutSpec, log, { ns: EvaluationNamespace -> context(ns) }, layouter)

    companion object {
        fun make(
            articleDateFormatter: NewsArticleDateFormatting,
            assetAccess: AssetAccess,
            dateFormatters: DateFormatters,
            layoutSpec: LayoutSpecification,
            log: StylingLog,
            scaler: ValueScaler,
            layouter: ScreenLayouter,
            typefaceMetrics: TypefaceMetrics,
            viewInfo: ViewInfo,
            savedArticles: SavedArticles,
        ): SizeCalculator = SizeCalculator(articleDateFormatter, assetAccess, dateFormatters, layoutSpec, log, scaler,
            layouter, typefaceMetrics, viewInfo, savedArticles)
    }

    /**
     * A fresh context is made for each evaluation, so the namespace it reads is always the
     * caller's current one.
     */
    private fun context(namespace: EvaluationNamespace): EvaluationContext =
        DefaultContext(assetAccess, dateFormatters, fonts, scaler, namespace, typefaceMetrics)

    /** Items whose layout is ignored, not found or fails to build are left out. */
    internal fun displayItems(items: List<ItemInfo>, modifiers: StylingLayoutModifiers): List<SizedItem> =
        items.mapNotNull { info ->
            val self = mutableMapOf<String, Any>("root" to layouter, "view" to viewInfo, "savedArticles" to savedArticles)
            // Only the names that fit the item's kind go into `self`; `formattedDate` is set only
            // when the formatter returns a value.
            when (info) {
                is ItemInfo.Article -> {
                    self["article"] = EvaluationNamespaceArticleWrapper(info.info.article)
                    self["articleInfo"] = info.info
                    articleDateFormatter.formatDate(info.info.article)?.let { self["formattedDate"] = it }
                }
                is ItemInfo.Title -> self["titleInfo"] = info.info
                is ItemInfo.BannerAd -> self["bannerAd"] = info.info
            }
            // Standard names with null values are skipped, since this map holds non-null values
            // only. `self` is put last, so it always replaces a standard name of the same key.
            val namespace = MutableMapNamespace(HashMap<String, Any>().also { map ->
                standardNames.forEach { (k, v) -> if (v != null) map[k] = v }
                map["self"] = self
            })
            // `Ignore` drops the item silently, while `NotFound` drops it with a warning.
            val layout = when (val selected = layoutSelector.layout(info, namespace)) {
                is SelectedLayout.Layout -> selected.itemLayout
                SelectedLayout.Ignore -> return@mapNotNull null
                SelectedLayout.NotFound -> {
                    log.warn("No layout found for item", data = mapOf("item" to info))
                    return@mapNotNull null
                }
            }
            // Only articles have an original index, so titles and banner ads never get a forced
            // height or omitted placeholders.
            val index = (info as? ItemInfo.Article)?.info?.article?.originalIndex
            // The pushed context key is popped in `finally`, so it is also popped on the null
            // return and on exceptions.
            log.addContextKey("item", info)
            try {
                // The top-level node gets no room, so its width comes from its spec or its column
                // span. A forced height from the modifiers wins over the spec height.
                val display = styling(layout.content, namespace, null, index?.let { modifiers.forcedHeight(it) },
                    index != null && modifiers.shouldOmitPlaceholder(index)) ?: return@mapNotNull null
                when (info) {
                    is ItemInfo.Article -> SizedItem.Article(ArticleItem(info.info, display))
                    is ItemInfo.Title -> SizedItem.Title(TitleItem(info.info, display))
                    is ItemInfo.BannerAd -> SizedItem.BannerAd(BannerAdItem(info.info, display))
                }
            } catch (e: Exception) {
                // Any exception while sizing drops only this item.
                log.warn("Failed to size item", e)
                null
            } finally {
                log.popContext()
            }
        }

    /**
     * A missing expression yields null without building a context.
     */
    private fun eval(node: ExpressionTreeNode?, ns: EvaluationNamespace): Any? = node?.let { evaluate(it, context(ns)) }

    /**
     * Non-numeric results become null through `asDouble`, and callers then fall back to their
     * defaults.
     */
    private fun number(node: ExpressionTreeNode?, ns: EvaluationNamespace): Double? = eval(node, ns)?.let { asDouble(it) }

    /**
     * A result that is not a color variant is treated as no color.
     */
    private fun color(node: ExpressionTreeNode?, ns: EvaluationNamespace): DisplayColorVariants? = eval(node, ns) as? DisplayColorVariants

    /**
     * Fixed values are scaled by their unit. An expression that gives no number counts as 0.
     */
    private fun padding(padding: ElementPadding?, ns: EvaluationNamespace): EdgeInsets {
        fun value(p: ParsedPadding): Double = when (p) {
            is ParsedPadding.Value -> scaler.scale(p.amount, p.unit)
            is ParsedPadding.Expression -> number(p.expr, ns) ?: 0.0
        }
        // Without padding the insets are zero. A single value applies to every side, and a
        // directional padding gives one value for left and right and one for top and bottom.
        return when (padding) {
            null -> EdgeInsets.zero
            is ElementPadding.Single -> EdgeInsets.uniform(value(padding.padding))
            is ElementPadding.Directional -> EdgeInsets.directional(value(padding.horizontal), value(padding.vertical))
            is ElementPadding.AllSides -> EdgeInsets(value(padding.top), value(padding.left), value(padding.bottom), value(padding.right))
        }
    }

    /** A node's own names: its bindings over the names it was given, in a copy so siblings don't see them. */
    private fun withBindings(bindings: List<Map<String, ExpressionTreeNode>>, ns: MutableMapNamespace): MutableMapNamespace {
        // The `self` map is copied too (one level deep), so later writes of width, height, item or
        // index reach only this node and its descendants, not its parent or siblings.
        val copy = ns.copy()
        val self = (copy["self"] as? Map<*, *>)?.toMutableMap()
        if (self != null) copy["self"] = self
        // Each evaluated binding is written into the copy and replaces any inherited name of the
        // same key.
        if (bindings.isNotEmpty()) {
            Bindings.tryWithSpecBindings(bindings, log, context(copy)).values.forEach { (k, v) -> copy[k] = v }
        }
        return copy
    }

    /**
     * A styling node: its width is its spec's, else the room its parent gives (a top-level node: its
     * column span's width); its children are sized within that width less its padding.
     */
    private fun styling(node: StylingContentNode, given: MutableMapNamespace, room: Double?, forcedHeight: Double?, omitPlaceholders: Boolean): DisplayItem.Styling? {
        // A false or failing `includeIf` drops the node with all its children, before any binding
        // is evaluated.
        if (!evaluateIncludeIf(node.includeIf, log, context(given))) return null
        val ns = withBindings(node.bindings, given)
        // A missing span counts as 0, and fractions are truncated, so 2.7 becomes 2.
        val columnSpan = number(node.columnSpan, ns)?.toInt() ?: 0
        // Precedence is the spec width, then the parent's room, then the column span's width. The
        // last applies only at top level, where room is null.
        val width = number(node.width, ns) ?: room ?: layouter.availableWidth(columnSpan)
        // A null height leaves the node's height to its content.
        val height = forcedHeight ?: number(node.height, ns)
        // Width and height are written into `self` before padding and children are evaluated, so
        // their expressions can read `self.width`.
        ns.modifySelf { put("width", width); height?.let { put("height", it) } }
        val padding = padding(node.padding, ns)
        // Children are sized in the width less the padding's width: a 320-point node whose padding
        // width is 32 gives its children 288.
        val children = content(node.content.content, ns, width - padding.width, omitPlaceholders)
        // Nodes built here always stack their children vertically; only `container` builds other
        // child layouts.
        return DisplayItem.Styling(
            anchor = eval(node.anchor, ns)?.toString(),
            backgroundColor = color(node.backgroundColor, ns) ?: DisplayColorVariants.clear,
            bindings = node.bindings,
            borderColor = color(node.borderColor, ns),
            borderWidth = number(node.borderWidth, ns),
            childLayout = DisplayItem.Styling.ChildLayout.LinearVertical,
            cornerRadius = number(node.cornerRadius, ns) ?: 0.0,
            children = children,
            columnSpan = columnSpan,
            float = node.float,
            height = height,
            id = node.id,
            listLayoutStyle = null,
            maxY = node.maxY,
            minHeight = node.minHeight,
            padding = padding,
            positionSwitch = node.positionSwitch,
            scrollBackground = color(node.scrollBackgroundColor, ns),
            shadow = node.shadow?.let { shadow ->
                color(shadow.color, ns)?.let { DisplayShadow(it, number(shadow.radius, ns) ?: 0.0, Size(number(shadow.offsetX, ns) ?: 0.0, number(shadow.offsetY, ns) ?: 0.0)) }
            },
            // Its bindings and its "self", for the placement of the node and its children.
            sizingNames = ns.values.filter { (name, value) -> name == "self" || standardNames[name] !== value },
            squeezeOrder = node.squeezeOrder,
            tapTarget = eval(node.tapTarget, ns),
            width = width,
            x = node.x,
            y = node.y,
        )
    }

    /**
     * Each node's output is flattened into one list. An exception in one node is logged and yields
     * nothing for it, and its siblings are still sized.
     */
    private fun content(nodes: List<LayoutNode>, ns: MutableMapNamespace, width: Double, omitPlaceholders: Boolean): List<DisplayItem> =
        nodes.flatMap { node ->
            try {
                when (node) {
                    is LayoutNode.ContainerContent -> content(node.node.content, ns, width, omitPlaceholders)
                    is LayoutNode.StylingContent -> listOfNotNull(styling(node.node, ns, width, null, omitPlaceholders))
                    is LayoutNode.Text -> listOfNotNull(text(node.node, ns, width))
                    is LayoutNode.Image -> listOfNotNull(image(node.node, ns, width, omitPlaceholders))
                    is LayoutNode.Rectangle -> listOfNotNull(rectangle(node.node, ns, width))
                    // A spacer has no size of its own here.
                    LayoutNode.Spacer -> listOf(DisplayItem.Spacer)
                    is LayoutNode.Fragment -> {
                        if (!evaluateIncludeIf(node.node.includeIf, log, context(ns))) return@flatMap emptyList()
                        // The fragment is looked up by the evaluated name, and the first match
                        // wins. If none matches, a warning is logged and nothing is added.
                        val name = eval(node.node.source, ns)?.toString()
                        val fragment = layoutSpec.fragmentLayouts.firstOrNull { it.name == name }
                        if (fragment == null) log.warn("Fragment not found", data = mapOf("name" to name))
                        // The fragment's root is sized as a nested styling node with this width as
                        // its room.
                        listOfNotNull(fragment?.let { styling(it.content, ns, width, null, omitPlaceholders) })
                    }
                    is LayoutNode.ForEach -> {
                        // The node's own `includeIf` is checked once for the whole loop, not once
                        // per element.
                        val each = node.node
                        if (!evaluateIncludeIf(each.includeIf, log, context(ns))) return@flatMap emptyList()
                        // A source that is not iterable gives no items. Null elements are dropped
                        // before indexing, so for [a, null, b] the element b gets index 1.
                        val elements = (eval(each.source, ns) as? Iterable<*>)?.filterNotNull() ?: emptyList()
                        // The spec width applies to each element, while the parent's width still
                        // bounds any flow container around them.
                        val itemWidth = number(each.width, ns) ?: width
                        val items = elements.flatMapIndexed { index, element ->
                            val itemNs = withBindings(emptyList(), ns)
                            // Each element's content sees its own copy of `self` with `item` and
                            // `index`, so elements never see each other's values.
                            itemNs.modifySelf { put("item", element); put("index", index) }
                            content(each.content.content, itemNs, itemWidth, omitPlaceholders)
                        }
                        // A horizontal flow holds its items in a row of its own; a vertical one stacks them in place.
                        if (each.childLayout == ChildLayout.FLOW_HORIZONTAL) {
                            // The row container takes the parent's full width, and its alignment
                            // defaults to center.
                            listOf(container(items, width, DisplayItem.Styling.ChildLayout.FlowHorizontal(each.flowAlignment ?: FlowAlignment.CENTER)))
                        } else {
                            // Vertical items are spliced into the parent's list as if written
                            // there directly.
                            items
                        }
                    }
                }
            } catch (e: Exception) {
                // The warning carries the node itself, to help find it.
                log.warn("Failed to size layout node", e, mapOf("node" to node))
                emptyList()
            }
        }

    /**
     * A bare styling node with a clear background, zero padding, no bindings and span 0, which
     * only groups the given children in the given layout at the given width.
     */
    private fun container(children: List<DisplayItem>, width: Double, childLayout: DisplayItem.Styling.ChildLayout) =
        DisplayItem.Styling(null, DisplayColorVariants.clear, emptyList(), null, null, childLayout, 0.0, children, 0, null, null,
            null, null, null, null, EdgeInsets.zero, null, null, null, mapOf(), emptyList(), null, width, null, null)

    /** The text of a text node: its source, its parts one after another, or a list joined. */
    private fun string(node: TextNode, ns: MutableMapNamespace): String? = when {
        // Whole numbers print without a decimal part, so 3.0 gives "3" and 2.5 gives "2.5". After
        // any branch, a `format` is applied with the text as its only argument, and if formatting
        // throws, the unformatted text is kept.
        node.source != null -> eval(node.source, ns)?.let { if (it is Number && it.toDouble() % 1.0 == 0.0) it.toLong().toString() else it.toString() }
        // Parts that give no text are skipped, not joined as empty strings.
        node.concatenate != null -> node.concatenate!!.mapNotNull { string(it, ns) }.joinToString("")
        node.join != null -> {
            val join = node.join!!
            // The separator defaults to an empty string.
            val separator = eval(join.separator, ns)?.toString() ?: ""
            ((eval(join.source, ns) as? Iterable<*>) ?: emptyList<Any>()).filterNotNull().mapIndexed { index, element ->
                val itemNs = withBindings(emptyList(), ns)
                // Each element's parts are concatenated in its own namespace, and the elements are
                // then joined: ["a", "b"] with separator ", " gives "a, b".
                itemNs.modifySelf { put("item", element); put("index", index) }
                join.each.mapNotNull { string(it, itemNs) }.joinToString("")
            }.joinToString(separator)
        }
        else -> null
    }?.let { text -> node.format?.let { runCatching { String.format(it, text) }.getOrNull() } ?: text }

    /**
     * Returns null when the text is excluded or empty, or when its style cannot be resolved.
     */
    private fun text(node: TextNode, ns: MutableMapNamespace, room: Double): DisplayItem.Text? {
        if (!evaluateIncludeIf(node.includeIf, log, context(ns))) return null
        // Null or empty text gives no item at all, so no empty lines take up space.
        val text = string(node, ns)?.takeIf { it.isNotEmpty() } ?: return null
        // Spec text styles reach the namespace wrapped (see `makeStandardNames`), so both the bare
        // and the wrapped forms are accepted.
        val style = when (val value = eval(node.textStyle, ns)) {
            is DisplayTextStyle -> value
            is EvaluationNamespaceTextStyleWrapper -> value.textStyle
            else -> {
                log.warn("Text style not found", data = mapOf("textStyle" to node.textStyle))
                return null
            }
        }
        val padding = padding(node.padding, ns)
        // Without a style value, letter spacing and line spacing default to 0 and the line height
        // multiplier defaults to 1.
        val letterSpacing = number(style.letterSpacing, ns) ?: 0.0
        val lineHeightMultiplier = number(style.lineHeightMultiplier, ns) ?: 1.0
        val lineSpacing = number(style.lineSpacing, ns) ?: 0.0
        // A spec width is taken as the outer width, so the text itself gets that width less the
        // padding.
        val fixedWidth = number(node.width, ns)?.let { it - padding.width }
        // Without a spec width, text may wrap within the max width or the room, less the padding:
        // a room of 300 with a padding width of 20 allows 280.
        val maxWidth = fixedWidth ?: ((number(node.maxWidth, ns) ?: room) - padding.width)
        val paint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply {
            typeface = style.font.fontDescriptor.typeface
            textSize = style.font.fontDescriptor.size.toFloat()
            this.letterSpacing = letterSpacing.toFloat()
        }
        // Right alignment maps to ALIGN_OPPOSITE. Any other value, left included, maps to
        // ALIGN_NORMAL.
        val alignment = when (style.alignment) {
            TextAlignment.CENTER -> Layout.Alignment.ALIGN_CENTER
            TextAlignment.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
            else -> Layout.Alignment.ALIGN_NORMAL
        }
        // The width is truncated to an integer and kept at least 1, so a zero or negative max
        // width still builds a layout.
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, max(1, maxWidth.toInt()))
            .setAlignment(alignment)
            .setLineSpacing(lineSpacing.toFloat(), lineHeightMultiplier.toFloat())
            .build()
        // The measured width is the widest line's, and a layout with no lines measures 0.
        val measuredWidth = (0 until layout.lineCount).maxOfOrNull { layout.getLineWidth(it).toDouble() } ?: 0.0
        val extraHeight = number(style.extraHeight, ns) ?: 0.0
        // Without a fixed width, the widest line is rounded up and capped at the max width (never
        // below 0), so with a max of 280, 120.3 gives 121 and 290.2 gives 280. The height is the
        // spec's, else the layout height plus the style's extra height.
        val size = Size(fixedWidth ?: ceil(measuredWidth).coerceAtMost(maxWidth.coerceAtLeast(0.0)),
            number(node.height, ns) ?: (layout.height + extraHeight))
        // The baselines come from the measured layout, so placement can align text by its first or
        // last line.
        return DisplayItem.Text(
            backgroundColor = color(node.backgroundColor, ns) ?: DisplayColorVariants.clear,
            id = node.id,
            firstBaseline = node.firstBaseline,
            fontDescriptor = style.font.fontDescriptor,
            foregroundColor = style.color,
            letterSpacing = letterSpacing,
            lineHeightMultiplier = lineHeightMultiplier,
            lineSpacing = lineSpacing,
            midY = node.midY,
            padding = padding,
            positionSwitch = node.positionSwitch,
            size = size,
            tapTarget = eval(node.tapTarget, ns) ?: eval(node.link, ns),
            spannableString = SpannableString(text),
            textFirstBaseline = if (layout.lineCount > 0) layout.getLineBaseline(0).toDouble() else 0.0,
            textLastBaseline = if (layout.lineCount > 0) layout.getLineBaseline(layout.lineCount - 1).toDouble() else 0.0,
            x = node.x,
            y = node.y,
        )
    }

    /**
     * A string becomes a URL only if it parses; a malformed string or any other type gives no
     * content.
     */
    private fun imageContent(value: Any?): DisplayItem.Image.ImageContent? = when (value) {
        is Drawable -> DisplayItem.Image.ImageContent.Image(value)
        is EvaluationNamespaceDrawableWrapper -> DisplayItem.Image.ImageContent.Image(value.drawable)
        is java.net.URL -> DisplayItem.Image.ImageContent.URL(value)
        is String -> runCatching { DisplayItem.Image.ImageContent.URL(java.net.URL(value)) }.getOrNull()
        else -> null
    }

    /** An image of the source, else of the fallback; a placeholder (the fallback) is left out when the item's modifiers say so. */
    private fun image(node: fi.selbenix.common.appconfig.n3k.ImageNode, ns: MutableMapNamespace, room: Double, omitPlaceholders: Boolean): DisplayItem.Image? {
        if (!evaluateIncludeIf(node.includeIf, log, context(ns))) return null
        // The fallback is evaluated only when the source gives no usable content and placeholders
        // are not omitted. With neither, the image is dropped.
        val content = imageContent(eval(node.source, ns))
            ?: (if (omitPlaceholders) null else imageContent(eval(node.fallbackImage, ns)))
            ?: return null
        val padding = padding(node.padding, ns)
        // Here the spec width or the room is reduced by the padding.
        val width = (number(node.width, ns) ?: room) - padding.width
        // Only in-memory drawables have an intrinsic size; URL content has none at this point.
        val drawable = (content as? DisplayItem.Image.ImageContent.Image)?.image
        // Height precedence is the spec height, then the drawable's aspect ratio (width 300 with a
        // 400×200 drawable gives 150), then a square of the width.
        val height = number(node.height, ns)
            ?: drawable?.takeIf { it.intrinsicWidth > 0 }?.let { width * it.intrinsicHeight / it.intrinsicWidth }
            ?: width
        return DisplayItem.Image(
            backgroundColor = color(node.backgroundColor, ns) ?: DisplayColorVariants.clear,
            content = content,
            id = node.id,
            midY = node.midY,
            mode = node.mode,
            imageCrop = node.imageCrop,
            padding = padding,
            positionSwitch = node.positionSwitch,
            size = Size(width, height),
            sizeParameters = node.sizeParameters,
            tapTarget = eval(node.tapTarget, ns),
            x = node.x,
            y = node.y,
        )
    }

    private fun rectangle(node: fi.selbenix.common.appconfig.n3k.RectangleNode, ns: MutableMapNamespace, room: Double): DisplayItem.Rectangle? {
        if (!evaluateIncludeIf(node.includeIf, log, context(ns))) return null
        // A gradient wins over the background color. Each stop color that does not resolve to a
        // color variant becomes clear, and the stop positions are taken from the spec as given.
        val background = node.gradient?.let { gradient ->
            DisplayItem.Rectangle.Background.Gradient(DisplayGradient(
                LayoutPoint.fromGradientPoint(gradient.startPoint),
                LayoutPoint.fromGradientPoint(gradient.endPoint),
                DisplayGradientType.fromGradientKind(gradient.kind),
                gradient.colors.map { ns.value(it.color) as? DisplayColorVariants ?: DisplayColorVariants.clear },
                gradient.colors.map { it.position },
            ))
        } ?: DisplayItem.Rectangle.Background.Color(color(node.backgroundColor, ns) ?: DisplayColorVariants.clear)
        // A rectangle without a spec height is 0 high, and without a spec width it fills the room.
        val size = Size(number(node.width, ns) ?: room, number(node.height, ns) ?: 0.0)
        return DisplayItem.Rectangle(background, node.id, node.midY, node.positionSwitch, size, eval(node.tapTarget, ns), node.x, node.y)
    }
}

/**
 * Evaluates an `includeIf` conditional. If the conditional is `null`, [evaluateIncludeIf]
 * returns `true`.
 *
 * Errors that occur are logged and treated as if the condition returned
 * `false`, which excludes the item.
 */
@SuppressWarnings("Detekt.TooGenericExceptionCaught")
private fun evaluateIncludeIf(
    conditional: ExpressionTreeNode?,
    log: StylingLog,
    scope: EvaluationContext,
): Boolean {
    return if (conditional == null) {
        true
    } else {
        try {
            evaluateConditional(conditional, scope)
        } catch (e: Exception) {
            log.warn(
                "Error evaluating includeIf",
                exception = e,
                data = mapOf(
                    "conditional" to conditional,
                ),
            )
            false
        }
    }
}

/**
 * Returns a `Boolean` indicating whether [Date] contains only date information.
 * This does not guarantee that the date returned was only created without a time component,
 * but simply that it contains nothing but the date portion.
 */
private fun isDateOnly(date: Date): Boolean {
    val cal = Calendar.getInstance().apply { time = date }
    val hour = cal.get(Calendar.HOUR_OF_DAY)
    val minute = cal.get(Calendar.MINUTE)
    val second = cal.get(Calendar.SECOND)
    return (hour == 0) && (minute == 0) && (second == 0)
}

/**
 * Fetches the `self` key of an [EvaluationNamespaceWritable] and, if it is a mutable map,
 * casts it to [MutableStringDoubleAnyMap] and applies [function] to it.
 */
private inline fun <reified NS : EvaluationNamespaceWritable> NS.modifySelf(
    function: MutableStringDoubleAnyMap.() -> Unit,
) {
    // Without a `self` entry, or when it is not a mutable map, nothing is changed.
    val self = (get("self") as? MutableMap<*, *>) ?: return
    // The key and value types are not checked; the map is simply treated as string-keyed.
    self.unsafeCast<MutableStringDoubleAnyMap>().function()
}
