/*
 * Gathers a layout configuration into one data class of read-only properties: item, fragment,
 * title, banner and screen layouts, colours, fonts, string-keyed text styles and date formats,
 * bindings, modifiers and templates.
 */
package fi.selbenix.common.appconfig.n3k

/**
 * Only ignoreArticles may be null; every other property has no default and must be supplied.
 */
data class LayoutSpecification(
    val enable: Boolean,
    val articleLayouts: List<ItemLayout>,
    val fragmentLayouts: List<FragmentLayout>,
    val ignoreArticles: ExpressionTreeNode?,
    val titleLayouts: List<ItemLayout>,
    val bannerLayouts: List<ItemLayout>,
    val colors: List<LayoutColor>,
    val fonts: List<FontFamily>,
    val textStyles: Map<String, TextStyle>,
    val dateFormats: Map<String, List<ConditionalDateFormat>>,
    val screenLayouts: List<ScreenLayout>,
    val bindings: List<ConditionalBindings>,
    val layoutModifiers: LayoutModifiers,
    val templates: List<Map<String, Template>>
)
