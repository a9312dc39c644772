/*
 * Builds the map of names that every item expression can see. Standard functions come first, then
 * the screen layouter's bindings and the template macros, then the spec's colors and text styles,
 * then its date formats and the text scale. Because the entries are put in that order, a later
 * entry replaces an earlier one with the same key. Text styles are resolved in a context where the
 * spec colors are looked up before the names gathered so far, so a style can refer to a color by
 * name.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.LayoutSpecification

internal fun makeStandardNames(
    assetAccess: AssetAccess,
    dateFormatters: DateFormatters,
    fonts: Fonts,
    log: StylingLog,
    layoutSpec: LayoutSpecification,
    scaler: ValueScaler,
    screenLayouter: ScreenLayouter,
    typefaceMetrics: TypefaceMetrics,
    variants: DisplayColorVariants?,
): Map<String, Any?> {
    val standardFunctionsMap = makeStandardFunctionsMap()

    val standardNames: MutableMap<String, Any?> = mutableMapOf()

    // 1. Standard functions
    standardNames.putAll(standardFunctionsMap)

    // 2. Others
    standardNames.putAll(screenLayouter.bindings.values)
    val templates = Templates(layoutSpec)
    standardNames.putAll(templates.macros)

    // 3. Colors
    val specColors =
        layoutSpec.colors.associate {
            it.name to DisplayColorVariants.specColors(it.variants)
        }

    val specColorsMap = makeNamespaceMapWithStringListToAny(specColors)
    // This context serves only to build the text styles; spec colors are its local values and take
    // priority over the names gathered so far.
    val specColorsNamespace =
        DefaultContext(
            assetAccess = assetAccess,
            dateFormatters = dateFormatters,
            fonts = fonts,
            scaler = scaler,
            namespace = SplitNamespace(
                constants = MapNamespace(standardNames),
                localValues = specColorsMap,
            ),
            typefaceMetrics = typefaceMetrics,
        )

    // A style that `DisplayTextStyle.make` cannot build is left out, so expressions naming it find
    // nothing.
    val specTextStyles = layoutSpec.textStyles.mapNotNull {
        val style = DisplayTextStyle.make(
            specTextStyle = it.value,
            log = log,
            typefaceMetrics = typefaceMetrics,
            context = specColorsNamespace,
        )
        if (style == null) {
            null
        } else {
            // Styles are stored wrapped, which is why text sizing accepts the wrapper form.
            it.key to EvaluationNamespaceTextStyleWrapper(style)
        }
    }.toMap()

    // The section background is set only when a color is given, and a spec color of the same name
    // put afterwards replaces it.
    variants?.let { standardNames["sectionBackgroundColor"] = it }
    standardNames.putAll(specColorsMap)
    standardNames.putAll(specTextStyles)
    standardNames.putAll(dateFormatters.specDateFormats)
    // Set last, so it always wins over any same-named spec entry.
    standardNames["textSizeMultiplier"] = scaler.textScale
    return standardNames
}
