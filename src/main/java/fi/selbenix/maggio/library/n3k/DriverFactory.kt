/*
 * Builds a Driver for one feed section and view, or returns null when no screen layout fits. It
 * derives date formatters from the layout spec, picks a screen layouter, then wires that layouter,
 * one value scaler and a shared context into column, placement and size calculators. The class
 * only holds dependencies reused by every call.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.common.interfaces.Clock
import fi.selbenix.maggio.library.news.NewsArticleDateFormatting

public data class DriverFactory(
    val articleDateFormatter: NewsArticleDateFormatting,
    val clock: Clock,
    val typefaceMetrics: TypefaceMetrics,
    val savedArticles: SavedArticles
) {
    public fun makeDriver(
        assetAccess: AssetAccess,
        layoutSpec: LayoutSpecification,
        log: StylingLog,
        sectionInfo: FeedSectionInfo,
        size: Double,
        viewInfo: ViewInfo
    ): Driver? {
        val dateFormatters = DateFormatters.makeFromLayoutSpec(layoutSpec)

        val layouter = ScreenLayouter.make(assetAccess, dateFormatters, layoutSpec, log, sectionInfo, viewInfo, size, typefaceMetrics)
        // A missing layout is logged with the view info rather than thrown, so callers must handle
        // a null driver.
        if (layouter == null) {
            log.warn("Couldn't find a screen layout for view", data = mapOf("viewInfo" to viewInfo))
            return null
        }

        // The placement and size calculators share this one scaler.
        val scale = ValueScaler(viewInfo.scale, size)
        val fonts = Fonts(emptyList())
        val driverContext = DefaultContext(assetAccess, dateFormatters, fonts, scale, EmptyNamespace.INSTANCE, typefaceMetrics)

        val columnCalculator = ColumnPositionCalculator(layouter)

        // The lambda lets the placement calculator derive contexts that add an overlay namespace
        // over the empty base namespace.
        val placementCalculator = PlacementCalculator(assetAccess, dateFormatters, layoutSpec, log,
            { driverContext.withOverlayNamespace(it) }, layouter.makeRounder(), scale, layouter, typefaceMetrics)

        val sizeCalculator = SizeCalculator.make(articleDateFormatter, assetAccess, dateFormatters, layoutSpec, log,
            scale, layouter, typefaceMetrics, viewInfo, savedArticles)

        return Driver(columnCalculator, log, placementCalculator, layouter, sizeCalculator)
    }
}
