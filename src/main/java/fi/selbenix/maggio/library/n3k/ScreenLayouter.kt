/*
 * Picks the first screen layout whose conditional holds for the current view. It builds an
 * expression namespace from self info, spec colors, standard functions, template macros and
 * bindings. Against that namespace it evaluates the column geometry and background color, then
 * answers layout geometry questions. Instances come from make, which returns null when no layout
 * matches. The layouter is also an evaluation namespace exposing contentAreaWidth, width and
 * columnCount. Column count, origins and available width all derive from the optional Columns and
 * from bounds, which centers a positive rootWidth inside the view.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.LayoutModifiers
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.common.appconfig.n3k.ScreenLayout
import fi.selbenix.common.appconfig.n3k.ScreenLayoutContentNode
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.min

class ScreenLayouter(
    val assetAccess: AssetAccess,
    val bindings: Bindings,
    val columns: Columns?,
    val dateFormatters: DateFormatters,
    val layoutSpec: LayoutSpecification,
    val scaler: ValueScaler,
    val screenLayout: ScreenLayoutContentNode,
    val typefaceMetrics: TypefaceMetrics,
    val viewInfo: ViewInfo,
    val backgroundColor: DisplayColorVariants?,
) : EvaluationNamespace {

    companion object {
        fun make(
            assetAccess: AssetAccess,
            dateFormatters: DateFormatters,
            layoutSpec: LayoutSpecification,
            log: StylingLog,
            sectionInfo: FeedSectionInfo,
            viewInfo: ViewInfo,
            textSizeMultiplier: Double,
            typefaceMetrics: TypefaceMetrics
        ): ScreenLayouter? {
            val scaler = ValueScaler(viewInfo.scale, textSizeMultiplier)

            // This first context has an empty namespace and no fonts. It serves only to evaluate
            // layout conditionals, each of which receives an overlay namespace holding self.view
            // and the standard functions.
            val evaluationContext = DefaultContext(assetAccess, dateFormatters, Fonts(emptyList()), scaler, MapNamespace(), typefaceMetrics)

            // Layouts are tried in spec order, and a conditional that throws counts as false, so
            // the first conditional that succeeds with true wins.
            val screenLayout = layoutSpec.screenLayouts.firstOrNull { layout ->
                layout.conditional.evaluateConditional(viewInfo, log, evaluationContext::withOverlayNamespace)
            } ?: return null

            // With no rootWidth in the layout content, expressions see the full view width as
            // self.rootWidth.
            val rootWidth = screenLayout.content.rootWidth ?: viewInfo.bounds.width

            val namespace = mutableMapOf<String, Any?>(
                "self" to mutableMapOf<String, Any?>(
                    "rootWidth" to rootWidth,
                    "assetPackImages" to EvaluationNamespaceAssetImageLoader(assetAccess, scaler),
                    "section" to sectionInfo,
                    "view" to viewInfo,
                ),
            )
            namespace.putAll(
                makeNamespaceMapWithStringListToAny(
                    mapOf(
                        *layoutSpec.colors.map {
                            // Each spec color name maps to its variants.
                            it.name to DisplayColorVariants.specColors(it.variants)
                        }.toTypedArray()
                    )
                )
            )
            namespace.putAll(makeStandardFunctionsMap())
            namespace.putAll(Templates(layoutSpec).macros)
            namespace["textSizeMultiplier"] = textSizeMultiplier

            // Bindings are evaluated against this context, so binding expressions can reference
            // self, colors, standard functions, macros and textSizeMultiplier.
            val levelTwoContext = DefaultContext(assetAccess, dateFormatters, Fonts.make(layoutSpec), scaler, MapNamespace(namespace), typefaceMetrics)

            val bindings = Bindings.tryWithSpec(layoutSpec, log, levelTwoContext)

            namespace.putAll(bindings.values)

            // Binding values were merged into the namespace before this overlay, so column and
            // background color expressions can reference bindings.
            val networkContext = levelTwoContext.withOverlayNamespace(MapNamespace(namespace))

            return ScreenLayouter(
                assetAccess = assetAccess,
                bindings = bindings,
                columns = makeColumns(screenLayout, log, networkContext),
                dateFormatters = dateFormatters,
                layoutSpec = layoutSpec,
                scaler = scaler,
                screenLayout = screenLayout.content,
                typefaceMetrics = typefaceMetrics,
                viewInfo = viewInfo,
                backgroundColor = makeBackgroundColor(screenLayout, log, networkContext)
            )
        }

        private fun makeBackgroundColor(
            screenLayout: ScreenLayout,
            log: StylingLog,
            context: EvaluationContext
        ): DisplayColorVariants? {
            // A layout without a background color expression yields null with no warning.
            val colorExpr = screenLayout.content.backgroundColor ?: return null

            return try {
                // A null result passes through silently, while a non-color result is logged and
                // dropped.
                colorExpr.evaluate(context)?.let { value ->
                    if (value is DisplayColorVariants) {
                        value
                    } else {
                        log.warn("Expected a DisplayColorVariants value as background color, found $value")
                        null
                    }
                }
            } catch (e: Exception) {
                // An evaluation failure is logged together with the layout content, and the
                // layouter is still built without a background color.
                log.warn("Failed to evaluate background color for screen layout", e, mapOf(
                    "screenLayout.content" to screenLayout.content
                ))
                null
            }
        }
    }

    val bounds get() = viewInfo.bounds.run {
        // A missing or non-positive rootWidth leaves the view bounds unchanged.
        val rootWidth = screenLayout.rootWidth?.takeIf { it > 0.0 } ?: return@run this

        // Example: view width 1000 and rootWidth 800 give difference 200, so the rect starts at x
        // 100 with width 800; y and height are kept.
        val difference = this.width - rootWidth

        // Center the root width horizontally within the view bounds.
        LayoutRect(difference / 2, y, this.width - difference, height)
    }

    /**
     * A roomForColumns of zero or less means use numberOfColumns, and the result is capped at
     * MAX_COLUMNS. Example: width 300 and separator 20 with 2 columns give 600 + 20 = 620. Without
     * columns the result is the bounds width.
     */
    fun availableWidth(roomForColumns: Int): Double = columns?.let {
        val availableColumns = min(if (roomForColumns > 0) roomForColumns else numberOfColumns, MAX_COLUMNS)
        (availableColumns * it.width) + ((availableColumns - 1) * it.separator)
    } ?: bounds.width

    val numberOfColumns: Int
        get() = when (columns) {
            null -> 1
            else -> {
                // A near-zero column width forces one column, which keeps the division below from
                // using a gap that could floor to zero.
                if (columns.width < 0.0001) {
                    1
                } else {
                    // Example: bounds width 1000, sides 20, width 300 and separator 20 give
                    // ceil(660) = 660 and a gap of 320, so floor(660 / 320) + 1 = 3. This count is
                    // not capped here.
                    val totalAvailableWidthMinFudge = ceil(bounds.width - (columns.sides * 2.0) - columns.width)

                    val columnGap = floor(columns.width + columns.separator)
                    // Add one to get 1-based index (we're counting)
                    floor(totalAvailableWidthMinFudge / columnGap).toInt() + 1
                }
            }
        }

    /**
     * The returned function snaps sizes to device pixels for this view's scale.
     */
    fun makeRounder(): (size: Double) -> Double = makeRound(viewInfo.scale)

    /**
     * With columns, x is the side margin and y comes from bounds; without columns, the bounds
     * origin is used, which already includes rootWidth centering.
     */
    val origin get() = bounds.run { columns?.let { LayoutRect.point(it.sides, y) } ?: this.origin }

    /**
     * forColumn is a zero-based index. Example: sides 20, width 300 and separator 20 give column 1
     * an x of 20 + 300 + 20 = 340.
     */
    fun originX(forColumn: Int): Double {
        // Short circuit only support 2 columns
        if (forColumn >= 2) {
            return origin.x
        }

        val columns = this.columns ?: return origin.x

        return columns.sides + (forColumn * columns.width) + (forColumn * columns.separator)
    }

    fun getSmallGroupItemReordering(): LayoutModifiers.SmallGroupItemReordering.Rule? {
        val reordering = layoutSpec.layoutModifiers.reorderSmallGroupItems ?: return null

        val rootWidth = screenLayout.rootWidth ?: viewInfo.bounds.width
        // This namespace adds columnCount but omits colors, macros and textSizeMultiplier.
        // Exceptions from rule conditions are not caught here.
        val namespace = mutableMapOf<String, Any?>(
            "self" to mapOf(
                "rootWidth" to rootWidth,
                "view" to viewInfo,
                "columnCount" to numberOfColumns
            )
        )
        namespace.putAll(makeStandardFunctionsMap())
        namespace.putAll(bindings.values)

        val context = DefaultContext(
            assetAccess,
            dateFormatters,
            Fonts.make(layoutSpec),
            scaler,
            MapNamespace(namespace),
            typefaceMetrics
        )

        return reordering.rules.firstOrNull { rule ->
            rule.condition.evaluateConditional(context)
        }?.rule
    }

    /**
     * Unknown names resolve to null. width is the raw view width, not the centered bounds.
     */
    override fun get(name: String): Any? = when (name) {
        "contentAreaWidth" -> availableWidth(numberOfColumns)
        "width" -> viewInfo.bounds.width
        "columnCount" -> numberOfColumns
        else -> null
    }

    override fun value(path: List<String>): Any? = super<EvaluationNamespace>.value(path)

}

/**
 * Any failure while evaluating is logged and treated as false, so a broken conditional only skips
 * its layout.
 */
private fun ExpressionTreeNode.evaluateConditional(
    info: ViewInfo,
    log: StylingLog,
    makeContext: (EvaluationNamespace) -> EvaluationContext
): Boolean {
    val node = this
    val namespace = mutableMapOf<String, Any?>("self" to mapOf("view" to info))
    namespace.putAll(makeStandardFunctions().values)
    val context = makeContext(MapNamespace(namespace))

    return runCatching {
        node.evaluateConditional(context)
    }.onFailure {
        log.warn("Error evaluating screen layout conditional", it)
    }.getOrDefault(false)
}

private fun makeColumns(
    screenLayout: ScreenLayout,
    log: StylingLog,
    context: EvaluationContext
): Columns? {
    // A missing columns scope gives null. Each expression that evaluates to null becomes 0.0, and
    // any exception logs and drops the whole Columns.
    return screenLayout.content.columns?.let { scope ->
        runCatching {
            val evalExpr = { expr: ExpressionTreeNode ->
                expr.evaluate(context)?.forceAsDouble() ?: 0.0
            }

            val width = evalExpr(scope.width)
            val separator = evalExpr(scope.separator)
            val sides = evalExpr(scope.sides)
            Columns(width, separator, sides)
        }.onFailure {
            log.warn("Failed to evaluate columns for screen layout", it,
                mapOf("screenLayout.content" to screenLayout.content)
            )
        }.getOrNull()
    }
}

// Rounds away from zero to the nearest multiple of one device pixel.
private fun makeRound(scale: Double): (Double) -> Double {
    // A zero scale makes require throw IllegalArgumentException.
    require(scale != 0.0)
    val fixedBase = 1.0 / scale
    return { value ->
        val sign = if (value > 0.0) 1.0 else -1.0
        // Example: scale 2 gives a base of 0.5, so 1.2 becomes ceil(2.4) * 0.5 = 1.5 and -1.2
        // becomes -1.5.
        ceil(value * sign / fixedBase) * fixedBase * sign
    }
}

/**
 * Caps the column count used by availableWidth.
 */
private const val MAX_COLUMNS = 2
