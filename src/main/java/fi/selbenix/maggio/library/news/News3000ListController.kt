/*
 * Drives a front-section news list. Display metrics, the current feed, the selected layout
 * specification and update flags are combined into one stream, and each emission is handed to a
 * feed styling controller. The styling controller's layout view provider acts as a weakly held
 * delegate: it supplies the item frames, item views and tap handling. Rows are horizontally
 * scrolling row controllers inside a vertical scroll view, and only rows near the viewport get
 * one. Row controllers are pooled and reused as rows scroll in and out. frames, rowFrames and
 * rowViewControllers are main-thread state that reloadItems rebuilds together, and onDestroyView
 * drops the views and clears the subscriptions.
 */
package fi.selbenix.maggio.library.news

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.postDelayed
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.ads.FrontSectionBannerAdViewProvider
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.io.model.AppConfig
import fi.selbenix.maggio.library.n3k.ConfigSelector
import fi.selbenix.maggio.library.n3k.ConfigSelectorHolder
import fi.selbenix.maggio.library.n3k.FeedStylingController
import fi.selbenix.maggio.library.n3k.FeedStylingControllerHolder
import fi.selbenix.maggio.library.n3k.LayoutPoint
import fi.selbenix.maggio.library.n3k.LayoutRect
import fi.selbenix.maggio.library.n3k.ListPositionedItem
import fi.selbenix.maggio.library.n3k.MutableLayoutPoint
import fi.selbenix.maggio.library.n3k.Size
import fi.selbenix.maggio.library.n3k.ViewInfo
import fi.selbenix.maggio.library.n3k.colorMode
import fi.selbenix.maggio.library.n3k.dpToPixels
import fi.selbenix.maggio.library.n3k.pxToPoints
import fi.selbenix.maggio.library.n3k.LayoutExtensionsKt
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration
import fi.selbenix.maggio.library.news.newslist.ViewModel
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.NavigationSource
import fi.selbenix.maggio.library.util.LocaleContextHolder
import fi.selbenix.rxjava.Maybe
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.subjects.PublishSubject
import java.lang.ref.WeakReference
import java.net.URL
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Implements the row-controller delegate so each row asks this controller for its frames, views
 * and background, which it forwards to its own delegate with a full NewsListIndex.
 */
@SuppressLint("ClickableViewAccessibility,ViewConstructor")
internal class News3000ListController(
    private val activity: Activity,
    private val userProfile: UserProfile,
    private val feedConfiguration: NewsFeedClientConfiguration,
    private var section: String,
    private val groupId: String?,
    private val id: String,
    val view: View,
    private val feedUrl: String?,
    private val feedProvider: NewsFeedProviderImpl? = null,
    private val dynamicContent: Boolean = false,
    private val forcedBackTitle: String? = null,
    private val precacheImages: Boolean = true,
    private val articleOpener: ((article: NewsArticle) -> Unit)? = null,
    private val bannerAdViewProvider: FrontSectionBannerAdViewProvider?,
) : SwipeRefreshLayout.OnRefreshListener, News3000RowScrollViewController.News3000RowScrollViewControllerDelegate {

    /**
     * Last feed accepted by onFeedUpdated; used to skip an equal feed and to rebuild the view
     * model when the styling controller skips layout.
     */
    private var feed: NewsFeed? = null

    /**
     * Every NewsListIndex passed here carries a row and an item within that row; init sets the
     * delegate to the layout view provider when a styling controller exists for id.
     */
    interface News3000ListControllerDelegate {
        /**
         * Reached through the row-level releaseView, with this controller substituted for the row
         * controller.
         */
        fun releaseView(view: NewsItemView, controller: News3000ListController)

        /**
         * Row controllers get their item views through this, via viewAt below, which throws when
         * the delegate is gone.
         */
        fun viewAt(index: NewsListIndex, controller: News3000ListController): NewsItemView

        /**
         * Gets the frames of the items on each row.
         */
        fun itemFrames(controller: News3000ListController): List<List<LayoutRect>>

        /**
         * Returns the background for the row's scroller at the given index, or null.
         */
        fun scrollableBackground(index: NewsListIndex, controller: News3000ListController): Int?

        fun didSelectItem(point: LayoutPoint, controller: News3000ListController): SelectionItemAction?
    }

    /**
     * These view references are bound in init and nulled in onDestroyView; every use goes through
     * a safe call, so calls after destruction do nothing.
     */
    private var scrollView: NestedScrollView? = null
    private var contentView: TouchInterceptorFrameLayout? = null
    private var progressBar: ProgressBar? = null
    private var loadingFailedView: TextView? = null
    private var newsListContainer: SwipeRefreshLayout? = null

    /**
     * Background executor used to push display info and feeds into their subjects off the calling
     * thread.
     */
    private val cpuPoolExecutor = ExecutorPool.cpuPoolExecutor

    /**
     * rect is the screen size in dp at origin 0,0; screenSize is the same size multiplied by
     * density, in pixels.
     */
    data class DisplayInfo(
        val rect: LayoutRect,
        val density: Double,
        val textScale: Double,
        val screenSize: Size,
    )

    /**
     * One combineLatest emission, before it is known whether the selection has a layout
     * specification.
     */
    data class LayoutPassSpecification(
        val displayInfo: DisplayInfo,
        val feed: NewsFeed,
        val configSelection: ConfigSelector.Selection,
        val updateParameters: UpdateParameters,
    )

    /**
     * Flattened input for one styling pass; produced only when the selection carries a layout
     * specification.
     */
    data class N3KSourceData(
        val rect: LayoutRect,
        val density: Double,
        val textScale: Double,
        val feed: NewsFeed,
        val news3000Config: LayoutSpecification,
        val updateParams: UpdateParameters,
    )

    /**
     * Looked up by id in init and nulled in onDestroyView; when it is null, no layout view
     * provider or delegate is created.
     */
    private var feedStylingController: FeedStylingController? = null

    /**
     * Held weakly so this controller does not keep the provider alive; while it is empty,
     * reloadItems gets no frames and shows no rows.
     */
    private var delegate = WeakReference<News3000ListControllerDelegate?>(null)

    /**
     * Per-row item frames in points as returned by the delegate; rowFrames (next line) holds each
     * row's union, at the same indexes.
     */
    private var frames: List<List<LayoutRect>> = emptyList()
    private var rowFrames: List<LayoutRect> = emptyList()

    /**
     * Row controllers currently attached, keyed by row index; only rows that are currently
     * displayed appear here.
     */
    private val rowViewControllers: MutableMap<Int, News3000RowScrollViewController> = mutableMapOf()

    /**
     * Detached row controllers waiting for reuse; recycleRowScroller adds to it and
     * dequeueRowScroller takes from its end.
     */
    private val unusedRowViewControllers: MutableList<News3000RowScrollViewController> =
        mutableListOf()

    private val disposeBag = CompositeDisposable()

    private val externalUrlOpenPublisher = PublishSubject.create<URL>()

    private val requestFeedRefreshPublisher = PublishSubject.create<Unit>()

    /**
     * Latest positioned items from the styling controller, indexed [row][item] like NewsListIndex;
     * articlesForIndexes reads from it.
     */
    private var positionedItems: List<List<ListPositionedItem>> = emptyList()

    /**
     * These three subjects and the update subject feed combineLatest, so nothing is styled until
     * every one of the four sources has emitted at least once.
     */
    private val displayInfoPublishSubject = PublishSubject.create<DisplayInfo>()
    private val newsFeedPublishSubject = PublishSubject.create<NewsFeed>()
    private val appConfigPublishSubject = PublishSubject.create<AppConfig>()

    /**
     * force is passed on as forceUpdate to the styling controller; invalidateAds also invalidates
     * banner ads before loading. The private constructor limits it to the three combinations
     * below.
     */
    class UpdateParameters private constructor(
        val force: Boolean,
        val invalidateAds: Boolean,
    ) {
        companion object {
            fun makeNone(): UpdateParameters =
                UpdateParameters(force = false, invalidateAds = false)

            fun makeForce(): UpdateParameters = UpdateParameters(force = true, invalidateAds = false)

            fun makeInvalidateAds(): UpdateParameters =
                UpdateParameters(force = true, invalidateAds = true)
        }
    }

    /**
     * Init emits makeInvalidateAds and then makeNone on the next looper turn; saved-article
     * changes emit makeForce.
     */
    private val updatePublishSubject = PublishSubject.create<UpdateParameters>()

    /**
     * Main-looper handler used to delay image caching by 2000 ms.
     */
    val delayHandler = Handler(Looper.getMainLooper())

    /**
     * Recalculates whenever one of these changes:
     *  - Feed contents.
     *  - ConfigSelector.
     *  - Display info.
     *  - Update parameters.
     */
    private val combinedNewsObservable: Observable<N3KSourceData> =
        Observable.combineLatest(
            displayInfoPublishSubject,
            newsFeedPublishSubject,
            ConfigSelectorHolder.specObservable,
            updatePublishSubject,
        ) { displayInfo, feed, config, updateParameters ->
            LayoutPassSpecification(
                displayInfo = displayInfo,
                feed = feed,
                configSelection = config,
                updateParameters = updateParameters
            )
        }
            // Whenever the ConfigSelector or the Newsfeed is updated/emitted a new
            // extracted config will be created
            .flatMapMaybe { specification ->
                val news3000Config = specification.configSelection.layoutSpecification
                    ?: return@flatMapMaybe Maybe.empty<N3KSourceData>()
                // Reached only when the selection has a layout specification; a null specification
                // returns Maybe.empty, so that combined emission produces no styling pass.
                Maybe.just(
                    N3KSourceData(
                        rect = specification.displayInfo.rect,
                        density = specification.displayInfo.density,
                        textScale = specification.displayInfo.textScale,
                        feed = specification.feed,
                        news3000Config = news3000Config,
                        updateParams = specification.updateParameters,
                    )
                )
            }

    /**
     * Scratch Rect that is filled in place with each row's pixel bounds during the visibility
     * check, instead of allocating one per row.
     */
    private var rowFrame = Rect()

    /**
     * Passed to the image URL maker together with the pixel screen size.
     */
    private val screenScale = Helpers.getDisplayDpiScaleCeiled(activity)
    private val localeContext = LocaleContextHolder.getLocaleContext()

    /**
     * Receives sets of row indexes whenever the displayed rows change; init debounces and
     * deduplicates it before mapping it to articles.
     */
    private val visibleIndexesOnScrollingChangedPublisher = PublishSubject.create<Set<Int>>()

    /**
     * Output of the visible-article pipeline; exposed as visibleNewsArticlesObservable.
     */
    private val visibleNewsArticlesPublisher =
        PublishSubject.create<Collection<NewsArticle>>()

    // LAYOUT VIEW PROVIDER
    private lateinit var urlMaker: News3000ImageURLMaker
    /**
     * Created only when precacheImages is true; it stays null otherwise, and delayed cacheImages
     * calls then do nothing.
     */
    private var imageCacher: News3000ImageCacher? = null
    /**
     * Created only when a styling controller exists for id; it also becomes the delegate.
     */
    private var layoutViewProvider: News3000LayoutViewProvider? = null

    /**
     * Steps run in this order: bind views, build the provider and its subscriptions, install
     * listeners, subscribe to the combined stream, push the first display info in the background,
     * then push the first update parameters. The first styling pass also waits for a feed from
     * onFeedUpdated and a selection from ConfigSelectorHolder.
     */
    init {
        scrollView = view.findViewById(R.id.m_n3k_content_scroll_view)
        contentView = view.findViewById(R.id.m_n3k_content_view)
        progressBar = view.findViewById(R.id.m_news_progressbar)
        loadingFailedView = view.findViewById(R.id.m_news_loading_failed)
        newsListContainer = view.findViewById(R.id.m_news_list_refresh_container)

        // May return null; then no provider or delegate is created, and reloadItems finds no rows.
        feedStylingController = FeedStylingControllerHolder.getFeedStylingController(id)

        // Computed once from the current configuration; it is reused below for the initial view
        // info and for the first display-info emission.
        val info = displayInfo(view.resources.configuration).also {
            feedStylingController?.setAdStorage(bannerAdViewProvider?.getBannerAdViews())
            // urlMaker is lateinit, so it must be assigned here before the image cacher and the
            // layout view provider take it.
            urlMaker = News3000ImageURLMaker(screenSize = it.screenSize, screenScale = screenScale)
            if (precacheImages) {
                // The cast assumes the cacher hands over a list of URLs.
                @Suppress("UNCHECKED_CAST")
                imageCacher = News3000ImageCacher(urlMaker) { urls -> PicassoCacheWarmer.precacheImages(urls as List<URL>) }
            }

            // The click callback holds only this weak reference; once the controller is collected,
            // clicks return false.
            val weakThis = WeakReference(this)
            feedStylingController?.let { feedStylingController ->
                layoutViewProvider = News3000LayoutViewProvider(
                    context = view.context,
                    urlMaker = urlMaker,
                    feedStylingController = feedStylingController,
                    articleSelectedBlock = {
                        weakThis.get()?.onArticleClick(it) ?: false
                    },
                    // Tries to open the URL as a universal link; NOT_HANDLED if no handler takes it.
                    onExternalLinkSelected = { url ->
                        val urlOpener = Provider.universalLinkOpener.value
                        if (urlOpener != null) {
                            fi.selbenix.common.Log.info("Trying to open URL from front section item: $url")
                            // The opener's result is returned; a null result, like a missing
                            // opener, becomes NOT_HANDLED.
                            urlOpener.tryToOpenUniversalLink(
                                url.toString(),
                                NavigationSource.SectionFront(section),
                                null,
                                {},
                            )
                                ?: SelectionItemAction.NOT_HANDLED
                        } else {
                            SelectionItemAction.NOT_HANDLED
                        }
                    },
                    bannerAdViewProvider = bannerAdViewProvider,
                ).also { newLayoutViewProvider ->
                    feedStylingController.driverFactory.savedArticles.currentArticles
                        .distinctUntilChanged()
                        .subscribeBy {
                            // A distinct change in saved articles re-emits the latest feed,
                            // selection and display info with force set, so a new styling pass
                            // runs even when nothing else changed.
                            updatePublishSubject.onNext(UpdateParameters.makeForce())
                        }
                        .disposeIn(disposeBag)

                    // When the provider's positioned articles change, rows are rebuilt on the main
                    // thread through reload.
                    newLayoutViewProvider.positionedArticlesChangedObservable?.subscribeBy {
                        reload()
                    }?.disposeIn(disposeBag)
                }

                // Image caching is posted 2000 ms later on the main looper.
                feedStylingController.imagesObservable.subscribeBy { images ->
                    delayHandler.postDelayed({ imageCacher?.cacheImages(images) }, 2000)
                }.disposeIn(disposeBag)

                // When the styling controller skips layout, the view model is still rebuilt from
                // the current feed, so the progress and error indicators update.
                feedStylingController.skipLayoutObservable.subscribeBy {
                    viewModel = ViewModel.newLoadedViewModel(feed)
                }.disposeIn(disposeBag)

                // Stores the positioned items for visible-article lookup and applies the styled
                // background when one is given.
                feedStylingController.positionedArticles.subscribeBy {
                    positionedItems = it.positionedItems
                    it.backgroundColor?.also { backgroundColor ->
                        setBackgroundColor(
                            backgroundColor.colorForCurrentTheme(
                                contentView?.context
                            )
                        )
                    }
                }.disposeIn(disposeBag)
            }

            // The delegate is set only when the provider was built.
            layoutViewProvider?.let { delegate = WeakReference(it) }

            // Default background shown until a styled background arrives through
            // positionedArticles.
            contentView?.setBackgroundColor(
                ColorGroup.defaultBackground.colorForCurrentTheme(
                    context = contentView?.context
                )
            )
        }

        // On each scroll the visible rows, including a 10% margin, are compared with the attached
        // rows. Set differences leave rows in both sets untouched. For example, attached {2,3,4}
        // and visible {3,4,5} recycle {2} and display {5}.
        scrollView?.setOnScrollChangeListener { _, _, _, _, _ ->
            val visibleRows = visibleRows()
            val currentlyDisplayedRows = rowViewControllers.keys

            val rowsToRecycle = currentlyDisplayedRows.toMutableSet().apply {
                removeAll(visibleRows)
            }

            val rowsToDisplay = visibleRows.toMutableSet().apply {
                removeAll(currentlyDisplayedRows)
            }

            recycleRowScrollers(rowsToRecycle)

            rowsToDisplay.forEach { displayRowScroller(it) }

            // Visible indexes are posted only when the set of attached rows actually changed.
            if (rowsToRecycle.isNotEmpty() || rowsToDisplay.isNotEmpty()) {
                postVisibleIndexesAfterVisibleRowsChanged()
            }
        }
        // Pull-to-refresh goes to onRefresh, which only emits on requestFeedRefreshObservable.
        newsListContainer?.setOnRefreshListener(this)
        contentView?.isClickable = true
        // Returns true when tapAction handled the tap, and false for NOT_HANDLED.
        contentView?.tapHandler = { event ->
            tapAction(
                event
            ) != SelectionItemAction.NOT_HANDLED
        }
        // Reloads when the previous bounds had zero width or height, as on the first real layout,
        // because visibility checks depend on the measured size.
        scrollView?.addOnLayoutChangeListener { _, _, _, _, _, _, _, oldRight, oldBottom ->
            if (oldRight == 0 || oldBottom == 0) {
                reloadItems()
            }
        }

        userProfile.addAppConfigListener {
            appConfigPublishSubject.onNext(userProfile.appConfig)
        }

        // Runs on the UI scheduler. An emission is dropped when the specification is not enabled,
        // the feed has no items or no caching asset access is available; otherwise the feed is
        // loaded into the styling controller.
        combinedNewsObservable.observeOn(UiScheduler.scheduler).subscribeBy {
            // A null enable flag counts as disabled.
            if (it.news3000Config.enable != true) {
                return@subscribeBy
            }
            val items = it.feed.items ?: return@subscribeBy
            val cachingAssetAccess = AssetPackHolder.getCachingAssetAccess() ?: return@subscribeBy
            // Ads are invalidated before load, so the styling pass starts from fresh banner views.
            if (it.updateParams.invalidateAds) {
                bannerAdViewProvider?.invalidateWithoutResizeCallbacks()
            }

            // A section given as a URL is replaced by the feed's section name once known, and
            // later navigation sources use that name.
            if (section.startsWith("http")) {
                section = it.feed.section?.name ?: section
            }
            // When the feed has no content hash, a random UUID is used, so each such load gets a
            // different identifier; a null feedUrl is sent as an empty string in the metadata.
            feedStylingController?.let { feedStylingController ->
                feedStylingController.load(
                    items = items,
                    identifier = it.feed.contentHash ?: UUID.randomUUID().toString(),
                    section = it.feed.section,
                    configuration = it.news3000Config,
                    assetAccess = cachingAssetAccess,
                    textScale = it.textScale,
                    viewInfo = ViewInfo(
                        view.context.colorMode(),
                        density = it.density,
                        rect = it.rect
                    ),
                    forceUpdate = it.updateParams.force,
                    metadata = mapOf("feedURL" to (feedUrl ?: "")),
                )
            }
        }.disposeIn(disposeBag)

        // Gives the styling controller its initial view info before any load.
        feedStylingController?.let {
            // We want to restyle..
            it.setNewViewInfo(
                ViewInfo(
                    view.context.colorMode(),
                    info.density,
                    info.rect
                )
            )
        }

        // Pushed on the CPU pool. The display info is one of the four combineLatest inputs, and
        // the app config only goes to its own subject.
        cpuPoolExecutor.execute {
            userProfile.appConfig?.also {
                appConfigPublishSubject.onNext(it)
            }
            displayInfoPublishSubject.onNext(info)
        }

        // Row sets are debounced by 300 ms and repeats are dropped. They are then expanded to
        // row/item indexes on the UI scheduler, because that step reads rowViewControllers, and
        // then turned into articles.
        visibleIndexesOnScrollingChangedPublisher
            .debounce(300, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .observeOn(UiScheduler.scheduler)
            .map(::visibleIndexesOnRows)
            .map(::articlesForIndexes)
            .subscribe(visibleNewsArticlesPublisher)

        // The first pass invalidates ads. Because combineLatest keeps only the latest value, once
        // makeNone is posted on the next looper turn, later passes caused by other inputs neither
        // force nor invalidate ads.
        updatePublishSubject.onNext(UpdateParameters.makeInvalidateAds())
        AndroidVersionUtils.currentLooperHandler().postDelayed(0L) {
            updatePublishSubject.onNext(UpdateParameters.makeNone())
        }
        loadingFailedView?.text =
            localeContext.getString(R.string.ui_news_loading_failed_text)
    }

    private fun addChild(controller: News3000RowScrollViewController) {
        contentView?.addView(controller.scrollView)
    }

    /**
     * Follows the positioned item down to its article; indexes outside positionedItems or without
     * an article are skipped, so the result can be shorter than the input.
     */
    private fun articlesForIndexes(indexes: Collection<NewsListIndex>): List<NewsArticle> {
        return mutableListOf<NewsArticle>().also { result ->
            indexes.forEach { index ->
                val article = positionedItems.getOrNull(index.row)
                    ?.getOrNull(index.item)
                    ?.article
                    ?.articleItem
                    ?.articleInfo
                    ?.article
                if (article != null) {
                    result.add(article)
                }
            }
        }
    }

    /**
     * Reuses the most recently recycled controller, or creates a new one when the pool is empty.
     */
    private fun dequeueRowScroller(): News3000RowScrollViewController {
        return unusedRowViewControllers.removeLastOrNull()
            ?: News3000RowScrollViewController(view.context)
    }

    /**
     * Computes the layout rect, text scale and screen size from the configuration.
     */
    private fun displayInfo(configuration: Configuration): DisplayInfo {
        // Example: 360 dp wide at density 3.0 gives a screenSize width of 1080 px, and
        // scaledDensity 3.3 gives a textScale of 3.3 / 3.0 = 1.1.
        val metrics = view.resources.displayMetrics
        val height = configuration.screenHeightDp // content
        val width = configuration.screenWidthDp // content
        val density = metrics.density.toDouble()
        val scaledDensity = metrics.scaledDensity

        return DisplayInfo(
            rect = LayoutRect(
                x = 0.0,
                y = 0.0,
                width = width.toDouble(),
                height = height.toDouble()
            ),
            density = density,
            textScale = (scaledDensity / metrics.density).toDouble(),
            screenSize = Size(width * density, height * density)
        )
    }

    /**
     * Requires that frames and rowFrames contain row; the callers pass only indexes taken from
     * rowFrames.
     */
    private fun displayRowScroller(row: Int) {
        val frames = frames[row]
        val rowViewController = dequeueRowScroller()

        rowViewController.setRowData(rects = frames, rowIndex = row)
        // Makes the row ask this controller for its frames, views and background.
        rowViewController.delegate = WeakReference(this)

        rowViewControllers[row] = rowViewController

        // Detaches from any parent before adding, because a view can have only one parent.
        rowViewController.removeFromParent()
        addChild(rowViewController)
        // The row spans the full view width, converted from pixels to points, at the row frame's y
        // and height.
        LayoutExtensionsKt.setFrame(
            rowViewController.scrollView,
            0.0,
            rowFrames[row].y,
            view.width.toDouble().pxToPoints(),
            rowFrames[row].height
        )
        rowViewController.reloadItems()
    }

    /**
     * Includes a margin of 10% of the viewport height for creating rows before they scroll into
     * view.
     */
    private fun visibleRows(): List<Int> = visibleRowsWithExtraHeightRatio(0.1)

    /**
     * Checked in order: an external browser URL is emitted, then an injected opener is used, and
     * otherwise the article fragment is pushed. The first two always return true.
     */
    internal fun onArticleClick(article: NewsArticle): Boolean {
        article.externalBrowserUrl?.let {
            externalUrlOpenPublisher.onNext(it)
            return true
        }
        articleOpener?.let { openArticle ->
            openArticle(article)
            return true
        }
        var dynamicFeedContent: NewsArticleFragment.DynamicFeedContent? = null
        if (dynamicContent) {
            // If directly pushing into articles we need an identifier and provider to fetch more content
            val feedUrl = feedUrl
            // Dynamic content is attached only when dynamicContent is set and both feedUrl and
            // feedProvider are present.
            if (feedUrl != null && feedProvider != null) {
                dynamicFeedContent = NewsArticleFragment.DynamicFeedContent(feedUrl, feedProvider)
            }
        }

        return NewsArticleFragment.pushNewsArticleFragment(
            activity = activity,
            userProfile = userProfile,
            articlesDisplayConfiguration = feedConfiguration.articlesDisplayConfiguration,
            navigationSource = NavigationSource.SectionFront(section),
            article = article,
            groupId = groupId,
            forcedBackTitle = forcedBackTitle,
            content = dynamicFeedContent,
        )
    }

    /**
     * Uses no margin, so only rows that are actually on screen are reported as visible.
     */
    private fun postVisibleIndexesAfterVisibleRowsChanged() {
        val visibleRows = visibleRowsWithExtraHeightRatio(0.0)

        visibleIndexesOnScrollingChangedPublisher.onNext(visibleRows.toSet())
    }

    /**
     * An unknown row is logged and ignored.
     */
    private fun recycleRowScroller(row: Int) {
        val rowViewController = rowViewControllers[row]
        if (rowViewController == null) {
            fi.selbenix.common.Log.error("No scroller found at $row")
            return
        }
        // The controller is detached and reset before it goes back to the pool, so the next
        // dequeue gets a clean controller.
        rowViewController.removeFromParent()
        rowViewController.prepareForReuse()

        rowViewControllers.remove(row)
        unusedRowViewControllers.add(rowViewController)
    }

    private fun recycleRowScrollers(rows: Set<Int>) {
        rows.forEach(::recycleRowScroller)
    }

    /**
     * Hops to the UI thread because reloadItems asserts the main thread; the hop is needed because
     * the provider callback may arrive on another thread.
     */
    private fun reload() {
        UiThreadExecutor.execute {
            reloadItems()
            postVisibleIndexesAfterVisibleRowsChanged()
        }
    }

    /**
     * Rebuilds from scratch: recycle all rows, fetch frames from the delegate, union each row,
     * size the content view to the union's bottom in pixels, then show the visible rows. Example:
     * row unions ending at 200 and 450 dp give a height of 450 dp in pixels.
     */
    private fun reloadItems() {
        fi.selbenix.common.Assertions.assertMainThread()

        val contentView = contentView ?: return

        removeAllViews()
        frames = delegate.get()?.itemFrames(this) ?: emptyList()
        // An empty row becomes LayoutRect.zero, so row indexes stay aligned with frames.
        rowFrames = frames.map { if (it.isEmpty()) LayoutRect.zero else it.reduce(LayoutRect::union) }

        // With no rows, nothing is shown and the content view keeps its previous height.
        if (rowFrames.isEmpty()) {
            return
        }

        val height = rowFrames.reduce(LayoutRect::union).maxY.dpToPixels().toInt()

        contentView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        visibleRows().forEach(::displayRowScroller)
    }

    /**
     * Copies the keys into an array first, because recycleRowScroller removes entries from the map
     * while it is iterated.
     */
    private fun removeAllViews() {
        rowViewControllers.keys.toIntArray().forEach(::recycleRowScroller)
    }

    /**
     * Only ACTION_UP is handled. The first row whose pixel rect contains the touch must also be
     * attached; the point is then converted to points and offset by that row's horizontal scroll
     * before it goes to the delegate.
     */
    private fun tapAction(event: MotionEvent?): SelectionItemAction {
        if (event == null || event.action != MotionEvent.ACTION_UP) {
            return SelectionItemAction.NOT_HANDLED
        }

        val x = event.x
        val y = event.y

        val index = rowFrames.indexOfFirst {
            val rect = it.toAndroidRectInPixels()
            rect.contains(x.toInt(), y.toInt())
        }.takeUnless { it == -1 } ?: return SelectionItemAction.NOT_HANDLED

        val rowViewController = rowViewControllers[index] ?: return SelectionItemAction.NOT_HANDLED
        val delegatePoint = MutableLayoutPoint(
            x = x.toDouble().pxToPoints(),
            y = y.toDouble().pxToPoints()
        )
            .moving(dx = rowViewController.scrollView.scrollX.toDouble().pxToPoints(), dy = 0.0)

        return delegate.get()?.didSelectItem(delegatePoint, this) ?: SelectionItemAction.NOT_HANDLED
    }

    /**
     * This expands all rows to their respective columns and wraps it in a NewsListIndex.
     */
    internal fun visibleIndexesOnRows(rows: Set<Int>) =
        mutableSetOf<NewsListIndex>().also { result ->
            rows.forEach { row ->
                rowViewControllers[row]?.visibleIndexes?.forEach { column ->
                    result.add(NewsListIndex(row = row, item = column.toInt()))
                }
            }
        }

    /**
     * These three observables expose the private subjects read-only to the owner.
     */
    val externalUrlOpenObservable: Observable<URL> = externalUrlOpenPublisher

    val requestFeedRefreshObservable: Observable<Unit> = requestFeedRefreshPublisher

    val visibleNewsArticlesObservable: Observable<Collection<NewsArticle>> =
        visibleNewsArticlesPublisher

    /**
     * The window runs from scrollY minus height×ratio to scrollY plus height plus 2×height×ratio.
     * Example: height 1000, scrollY 500 and ratio 0.1 give pixels 400 to 1700, and every row
     * intersecting it is returned in ascending order.
     */
    private fun visibleRowsWithExtraHeightRatio(ratio: Double): List<Int> {
        val scrollView = scrollView ?: return emptyList()

        val viewWidth = scrollView.measuredWidth
        val viewHeight = scrollView.measuredHeight

        val scrollY = scrollView.scrollY

        val scrollRect = Rect(
            0,
            scrollY - (viewHeight * ratio).toInt(), viewWidth,
            scrollY + viewHeight + 2 * (viewHeight * ratio).toInt()
        )

        // rowFrame is overwritten for each row before the intersection test.
        return rowFrames.mapIndexedNotNull { index, frame ->
            frame.toAndroidRectInPixels(rowFrame)
            if (scrollRect.intersects(rowFrame.left, rowFrame.top, rowFrame.right, rowFrame.bottom)) {
                index
            } else {
                null
            }
        }
    }

    /**
     * Frames of the row this row controller was set up with in displayRowScroller.
     */
    override fun itemFrames(rowViewController: News3000RowScrollViewController): List<LayoutRect> =
        frames[rowViewController.rowIndex]

    /**
     * Updates the URL maker's screen size and the styling controller's view info, then emits the
     * new display info, which starts a new styling pass.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        val displayInfo = displayInfo(newConfig).also {
            urlMaker.updateScreenSize(it.screenSize)
            feedStylingController?.let { feedStylingController ->
                // We want to restyle..
                feedStylingController.setNewViewInfo(
                    ViewInfo(
                        view.context.colorMode(),
                        it.density,
                        it.rect
                    )
                )
            }
        }

        displayInfoPublishSubject.onNext(displayInfo)
    }

    /**
     * Drops the view references, disposes the provider and clears all subscriptions in disposeBag.
     * With dynamic content, the styling controller for id is also invalidated in the holder.
     */
    fun onDestroyView() {
        scrollView = null
        contentView = null
        progressBar = null
        loadingFailedView = null
        newsListContainer = null

        layoutViewProvider?.dispose()
        layoutViewProvider = null

        feedStylingController = null

        disposeBag.clear()

        if (dynamicContent) {
            FeedStylingControllerHolder.invalidateFeedStylingController(id)
        }
    }

    fun setBackgroundColor(color: Int) {
        contentView?.setBackgroundColor(color)
    }

    /**
     * The view model is rebuilt even for a null feed, but the setter ignores null. A null or equal
     * feed stops here; any other feed is stored and emitted in the background.
     */
    fun onFeedUpdated(newFeed: NewsFeed?) {
        viewModel = ViewModel.newLoadedViewModel(newFeed)

        val old = feed
        if (newFeed == null) {
            return
        }
        // Skip a feed that equals the current one.
        if (old == newFeed) {
            return
        }

        feed = newFeed
        cpuPoolExecutor.execute {
            newsFeedPublishSubject.onNext(newFeed)
        }

        // Preload the feed's banner ads
        newFeed.bannerAds?.let {
            // Starts preloading the feed's banner ads as soon as the feed arrives.
            bannerAdViewProvider?.preloadAds(it.toList())
        }
    }

    /**
     * Only emits on requestFeedRefreshObservable; the refresh indicator stays on until
     * cancelRefreshing or the view model turns it off.
     */
    override fun onRefresh() {
        requestFeedRefreshPublisher.onNext(Unit)
    }

    fun cancelRefreshing() {
        newsListContainer?.isRefreshing = false
    }

    /**
     * Convenience delegate.
     */
    override fun releaseView(view: NewsItemView, rowViewController: News3000RowScrollViewController) {
        // Forwards the call with this controller in place of the row controller.
        delegate.get()?.releaseView(view, this)
    }

    fun scrollToTop() {
        scrollView?.scrollTo(0, 0)
    }

    /**
     * Asks for the background at item 0 of the row's index.
     */
    override fun scrollableBackground(rowViewController: News3000RowScrollViewController): Int? =
        delegate.get()?.scrollableBackground(
            NewsListIndex(row = rowViewController.rowIndex, item = 0),
            this
        )

    /**
     * Assigning null keeps the previous model. Any other model hides the progress bar and shows
     * the error text when failed. The refresh indicator spins while loading or refreshing.
     */
    var viewModel: ViewModel? = null
        set(viewModel) {
            field = viewModel ?: return
            progressBar?.visibility = View.INVISIBLE
            loadingFailedView?.visibility =
                if (viewModel.isLoadingFailedViewVisible) View.VISIBLE else View.INVISIBLE
            newsListContainer?.isRefreshing = viewModel.isProgressBarVisible || viewModel.isRefreshing
        }

    /**
     * Throws IllegalStateException when the delegate has been released, since a row cannot be
     * filled without it.
     */
    override fun viewAt(index: Int, rowViewController: News3000RowScrollViewController): NewsItemView =
        (
                delegate.get()
                    ?: throw IllegalStateException("Delegate was nil but received a delegate call from a row")
                )
            .viewAt(
                NewsListIndex(row = rowViewController.rowIndex, item = index),
                this
            )

    /**
     * viewDidAppear and viewDidDisappear are forwarded to the layout view provider when it exists.
     */
    fun viewDidAppear() {
        layoutViewProvider?.viewDidAppear()
    }

    fun viewDidDisappear() {
        layoutViewProvider?.viewDidDisappear()
    }
}
