@file:JvmName("FeedStylingControllerColorMode")

package fi.selbenix.maggio.library.n3k

import android.content.Context
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Log
import fi.selbenix.common.NormalClock
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.common.utils.isDarkModeEnabled
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.ads.FrontSectionBannerAdStorage
import fi.selbenix.maggio.library.news.DateFormatter
import fi.selbenix.maggio.library.news.NewsArticleDateFormatter
import fi.selbenix.maggio.library.news.NewsFeedSection
import fi.selbenix.maggio.library.news.NewsItem
import fi.selbenix.maggio.library.util.LocaleContextHolder
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.BehaviorSubject
import fi.selbenix.rxjava.subjects.PublishSubject

/** The colour mode of the context's current theme. */
fun Context.colorMode(): ColorMode = if (isDarkModeEnabled) ColorMode.DARK else ColorMode.LIGHT

/**
 * Lays out one feed's items with the n3k driver, off the UI thread, and hands the positioned items
 * (with the screen layout's background colour) and their images to the UI thread. A load of the
 * same feed, spec and view info as the last one is not laid out again unless forced: it emits
 * on [skipLayoutObservable] instead. A new view info lays the last feed out again.
 */
class FeedStylingController(val driverFactory: DriverFactory) {
    private data class Request(
        val items: List<NewsItem>,
        val identifier: String,
        val section: NewsFeedSection?,
        val configuration: LayoutSpecification,
        val assetAccess: AssetAccess,
        val textScale: Double,
        val viewInfo: ViewInfo,
        val metadata: Map<String, String>,
    )

    private val positionedSubject = BehaviorSubject.create<LayoutOutput>()
    private val imagesSubject = PublishSubject.create<List<DisplayItem.Image>>()
    private val skipLayoutSubject = PublishSubject.create<Unit>()

    val positionedArticles: Observable<LayoutOutput> = positionedSubject
    val imagesObservable: Observable<List<DisplayItem.Image>> = imagesSubject
    val skipLayoutObservable: Observable<Unit> = skipLayoutSubject

    /** The front section's banner ad views; banner items are laid out by the spec's banner layouts. */
    var adStorage: FrontSectionBannerAdStorage? = null
        private set

    private var lastRequest: Request? = null
    private var generation = 0

    fun setAdStorage(storage: FrontSectionBannerAdStorage?) {
        adStorage = storage
    }

    fun load(
        items: List<NewsItem>,
        identifier: String,
        section: NewsFeedSection?,
        configuration: LayoutSpecification,
        assetAccess: AssetAccess,
        textScale: Double,
        viewInfo: ViewInfo,
        forceUpdate: Boolean,
        metadata: Map<String, String>,
    ) {
        val request = Request(items, identifier, section, configuration, assetAccess, textScale, viewInfo, metadata)
        val last = lastRequest
        if (!forceUpdate && last != null && last.identifier == identifier && last.configuration == configuration &&
            last.viewInfo == viewInfo && last.textScale == textScale) {
            skipLayoutSubject.onNext(Unit)
            return
        }
        layout(request)
    }

    fun setNewViewInfo(viewInfo: ViewInfo) {
        val last = lastRequest ?: return
        if (last.viewInfo != viewInfo) layout(last.copy(viewInfo = viewInfo))
    }

    private fun layout(request: Request) {
        lastRequest = request
        val current = ++generation
        ExecutorPool.cpuExecutor.execute {
            val log = StylingLog()
            request.metadata.forEach { (key, value) -> log.addContextKey(key, value) }
            val output = try {
                val driver = driverFactory.makeDriver(request.assetAccess, request.configuration, log,
                    FeedSectionInfo(request.section), request.textScale, request.viewInfo)
                driver?.let { LayoutOutput(it.screenLayouter.backgroundColor?.toColorGroup(), it.process(request.items, request.configuration)) }
            } catch (e: Exception) {
                Log.warn("Feed layout failed", e)
                null
            }
            ExecutorPool.uiExecutor.execute {
                // Only the latest request's layout is shown.
                if (current != generation) return@execute
                if (output == null) {
                    skipLayoutSubject.onNext(Unit)
                } else {
                    positionedSubject.onNext(output)
                    imagesSubject.onNext(FeedStylingControllerKt.findImages(output.positionedItems.flatten().mapNotNull { it.article }))
                }
            }
        }
    }
}

/** One feed styling controller per news list id, kept until the list invalidates it. */
object FeedStylingControllerHolder {
    private val controllers = mutableMapOf<String, FeedStylingController>()

    @Synchronized
    fun getFeedStylingController(id: String): FeedStylingController =
        controllers.getOrPut(id) { FeedStylingController(makeDriverFactory()) }

    @Synchronized
    fun invalidateFeedStylingController(id: String) {
        controllers.remove(id)
    }

    private fun makeDriverFactory(): DriverFactory {
        val localeContext = LocaleContextHolder.localeContext
        val service = Provider.savedArticlesService.get()?.value
        val savedArticles = service?.let { SavedArticles(it.articles) { publisherId -> it.toggleArticle(publisherId) } } ?: SavedArticles()
        return DriverFactory(
            NewsArticleDateFormatter(DateFormatter(android.text.format.DateFormat.is24HourFormat(localeContext.context))),
            NormalClock(),
            TypefaceMetrics(),
            savedArticles,
        )
    }
}
