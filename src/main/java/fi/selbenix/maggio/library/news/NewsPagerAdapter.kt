/*
 * Supplies Swiper's pages from the entries in fragmentArticles. An article entry gets a WebView
 * holder, either reused from the recycled list or newly built. A coroutine then fetches its feed
 * article and loads the page from the local news article HTTP server. A slot-ad entry becomes an
 * AdView built from a flight that updateAds booked earlier. The current-page flow passed to
 * followCurrentPage drives both ad appearance and that booking. The holder set, the recycle list,
 * the job maps and the index-keyed ad maps are shared by page creation, page removal and
 * invalidate.
 */
package fi.selbenix.maggio.library.news

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import fi.selbenix.ads.AdManager
import fi.selbenix.ads.AdView
import fi.selbenix.ads.MraidWebViewWrapper
import fi.selbenix.ads.SlotAdFlight
import fi.selbenix.common.Log
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.postDelayed
import fi.selbenix.common.webview.HorizontalScrollObserver
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.event.WebViewHttpEventProcessor
import fi.selbenix.maggio.library.news.NewsArticleFragmentArticles.SwiperEntry.Article
import fi.selbenix.maggio.library.news.NewsArticleFragmentArticles.SwiperEntry.SlotAd
import fi.selbenix.maggio.library.news.paywall.PaywallMeterOverlay
import fi.selbenix.maggio.library.news.paywall.ViewModel
import fi.selbenix.maggio.library.paywall.PaywallIapContext
import fi.selbenix.maggio.reader.Maggio
import fi.selbenix.rxjava.Single
import fi.selbenix.swiper.Swiper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class NewsPagerAdapter(
  private val context: Context,
  internal val webViewListener: WebViewListener,
  private val dataSetListener: DataSetListener,
  private val iapContext: PaywallIapContext,
  private val fragmentArticles: NewsArticleFragmentArticles,
  private val adManager: AdManager,
  debuggable: Boolean,
  accessInformation: Single<String>,
  provider: PaywallInfoProvider? = null,
  listener: PaywallMeterOverlay.Listener? = null,
  private val scope: CoroutineScope,
) : Swiper.DataSource {

  interface DataSetListener {
    /**
     * Notifies the listener that the data set has been updated.
     */
    fun dataSetUpdated()
  }

  interface WebViewListener {
    fun onShowCustomView(
      articleWebView: WebView,
      view: View,
      callback: WebChromeClient.CustomViewCallback,
    )

    fun onHideCustomView(articleWebView: WebView)

    fun onOpenSignIn()

    /**
     * Called when it should be allowed to have both Swiper and WebView scrolling horizontally
     */
    fun onAllowHorizontalScroll(allow: Boolean)

    fun onLinkClicked(url: String, publisherId: String, contentHash: String?)
    fun photoGalleryUrlIntercepted(url: String, publisherId: String, contentHash: String?): Boolean
    fun onSetSwipingEnabled(enable: Boolean)
  }

  private val articleWebViewFactory = ArticleWebViewFactory(context, debuggable)
  /**
   * Holders currently on screen. The delayed loads check membership here, so a page removed before
   * its posted load runs is left alone.
   */
  private val webViewHolders = HashSet<WebViewHolder>()
  /**
   * Holders released by onDidRemovePage. createWebView reuses them oldest first before building
   * new ones.
   */
  private val recycledWebViewHolders = mutableListOf<WebViewHolder>()

  private var dataSourceListener: Swiper.DataSource.Listener? = null
  private val globalKeyValueStore = Maggio.getGlobalKeyValueStore(context)
  private var httpServer: NewsArticleHttpServer? = null
  internal val httpEventProcessor = WebViewHttpEventProcessor()

  /**
   * Booked ad flights keyed by page index. updateAds fills this map and getContentForPage reads
   * it.
   */
  @SuppressLint("UseSparseArrays") private val adFlights = mutableMapOf<Int, SlotAdFlight>()

  /**
   * The AdView shown at each page index.
   */
  @SuppressLint("UseSparseArrays") private val adViews = mutableMapOf<Int, AdView>()
  private val loginStateProvider = Provider.loginStateProvider
  private var currentPageIndex: Int? = null
  /**
   * Exists only when both a paywall info provider and a listener were passed in; otherwise the
   * paywall adjustments do nothing.
   */
  val paywallMeterOverlay: PaywallMeterOverlay? =
    if (provider != null && listener != null) {
      PaywallMeterOverlay(
        context = context,
        globalKeyValueStore = globalKeyValueStore,
        paywallInfoProvider = provider,
        listener = listener,
        iapContext = iapContext,
        accessInformation = accessInformation,
      )
    } else {
      null
    }

  private var currentPageCollectorJob: Job? = null
  private val articleJobs = mutableMapOf<WebViewHolder, Job>()
  private val scrollJobs = mutableMapOf<WebViewHolder, Job>()
  /**
   * Links each holder to the article entry it shows, so mraidWebViewWrapperAtIndex can find the
   * holder for a page.
   */
  private val holderEntries = mutableMapOf<WebViewHolder, Article>()

  override fun getPageCount(): Int {
    return fragmentArticles.entries().count()
  }

  override fun getContentForPage(pageIndex: Int, context: Context): View {
    // An index past the end yields an empty placeholder view instead of failing on the list
    // lookup.
    if (pageIndex >= pageCount) {
      Log.error("No article for this position.")
      return View(this.context)
    }

    fragmentArticles.didShowEntryAt(pageIndex)
    val entry = fragmentArticles.entries()[pageIndex]
    return when (entry) {
      is Article -> {
        val holder = createWebView(entry.article.publisherId)
        holderEntries[holder] = entry
        // A reused holder may still have the previous article's fetch running. Cancelling it stops
        // that fetch from filling the holder after it has been given the new entry.
        articleJobs[holder]?.cancel()
        articleJobs[holder] = scope.launch {
          collectArticlePage(
            entry = entry,
            holder = holder,
            newsPagerAdapter = this@NewsPagerAdapter,
          )
        }
        // The holder listens for login changes until onDidRemovePage or invalidate unregisters it.
        loginStateProvider.get { it.addLoginStateListener(holder) }
        webViewHolders.add(holder)
        holder.containerView
      }
      is SlotAd -> {
        val flight = adFlights[pageIndex]
        if (flight != null) {
          val adView = AdView(context)
          adView.setBackgroundColor(Color.BLACK)
          adView.configure(flight, null)
          // put returns the view previously stored at this index, and that old view is disposed so
          // only one AdView per index stays live.
          adViews.put(pageIndex, adView)?.dispose()
          adView
        } else {
          Log.warn("No flight found for slot ad at $pageIndex")
          // When updateAds has not yet booked a flight for this index, a plain white page is
          // shown.
          View(context).apply { setBackgroundColor(Color.WHITE) }
        }
      }
    }
  }

  override fun onDidRemovePage(view: View, pageIndex: Int) {
    // Only views carrying this tag are treated as article containers and recycled. The ad at the
    // same index is told it disappeared in every case.
    if (view.tag == 1305937590) {
      val holder = getHolderForView(view)
      if (holder != null) {
        webViewHolders.remove(holder)
        holder.progressBar.visibility = View.INVISIBLE
        holder.webView.stopLoading()
        // Blanking the page and clearing initialUrlLoaded keeps a reused holder from briefly
        // showing the previous article.
        holder.webView.loadUrl("about:blank")
        holder.initialUrlLoaded = false
        recycledWebViewHolders.add(holder)
        loginStateProvider.get { it.removeLoginStateListener(holder) }
      }
    }
    adViews[pageIndex]?.didDisappear()
  }

  private fun getHolderForView(view: View): WebViewHolder? {
    return webViewHolders.firstOrNull { view == it.containerView }
  }

  override fun setListener(listener: Swiper.DataSource.Listener?) {
    dataSourceListener = listener
  }

  private fun createWebView(publisherId: String): WebViewHolder {
    val result =
      if (recycledWebViewHolders.isNotEmpty()) {
        // A reused holder takes the new publisher id; a fresh one is built with it.
        recycledWebViewHolders.removeAt(0).apply { this.publisherId = publisherId }
      } else {
        articleWebViewFactory.createWebViewWrapper(publisherId)
      }
    result.containerView.setBackgroundColor(Color.WHITE)
    // The web view stays hidden until collectArticlePage has fetched the article. Next, a holder
    // whose web view observes horizontal scroll forwards each allow value to the listener, and any
    // older forwarding job for the same holder is cancelled.
    result.webView.visibility = View.GONE
    (result.webView as? HorizontalScrollObserver)?.allowHorizontalScroll
      ?.onEach { webViewListener.onAllowHorizontalScroll(it) }
      ?.launchIn(scope)
      ?.let { scrollJobs.put(result, it)?.cancel() }
    return result
  }

  internal fun loadArticleAfterDelay(
    holder: WebViewHolder,
    identification: NewsArticleIdentification,
  ) {
    // A zero delay still defers the load to a later turn of the main looper. The membership check
    // then skips holders removed in the meantime.
    AndroidVersionUtils.mainLooperHandler().postDelayed(0L) {
      if (webViewHolders.contains(holder)) {
        val url =
          NewsArticleHttpUrlFactory.articleUrl(
            port = httpServer?.listeningPort ?: 0,
            contentHash = identification.contentHash,
            publisherId = identification.publisherId,
          )
        // baseUrl records the article URL that this holder loaded.
        holder.baseUrl = url
        holder.webView.loadUrl(url)
      }
    }
  }

  internal fun loadLinkAfterDelay(holder: WebViewHolder, url: String?) {
    // Same deferral as loadArticleAfterDelay; a null url loads nothing.
    AndroidVersionUtils.mainLooperHandler().postDelayed({
      if (webViewHolders.contains(holder) && url != null) {
        holder.webView.loadUrl(url)
      }
    }, 0L)
  }

  fun invalidate() {
    // Drops all live holders and disposes every ad view. The recycled holders and booked flights
    // are kept.
    webViewHolders.forEach { loginStateProvider.get { loginProvider -> loginProvider.removeLoginStateListener(it) } }
    webViewHolders.clear()
    adViews.values.forEach { it.dispose() }
    adViews.clear()
  }

  /** Removes from/Adds paywall related views to/into the views that have already been created. */
  internal fun modifyViewsIfNeededByPaywall(viewModel: ViewModel) {
    // Without an overlay there are no paywall views to adjust.
    paywallMeterOverlay ?: return
    // Only holders whose article has been fetched are adjusted.
    webViewHolders.forEach { webViewHolder ->
      webViewHolder.article?.let { article ->
        paywallMeterOverlay.adjustViewsForPaywall(
          viewModel = viewModel,
          containerView = webViewHolder.containerView,
          article = article,
        )
      }
    }
  }

  fun setHttpServer(httpServer: NewsArticleHttpServer) {
    dataSetListener.dataSetUpdated()
    dataSourceListener?.onDataChanged()
    // The server's listening port goes into every article URL, and the overlay gets the same
    // server.
    this.httpServer = httpServer
    paywallMeterOverlay?.httpServer = httpServer
  }

  private fun updateAdsAfterShowingPageAtIndex(index: Int) {
    currentPageIndex = index
    updateAds()
  }

  /**
   * Books flights for slot ads in the window from the current page to ten pages after it. A slot
   * with no available flight is removed, so later entries move down one place. offset keeps
   * shiftedIndex equal to their new positions. Example: entries [A, S1, A, S2] with current page
   * 0. S1 at index 1 gets no flight and is removed, making offset 1. The A at index 2 is now at 1,
   * and S2 at index 3 is booked under key 2.
   */
  fun updateAds() {
    val currentPageIndex = currentPageIndex ?: return
    var offset = 0
    fragmentArticles.entries().forEachIndexed { index, entry ->
      val shiftedIndex = index - offset
      if (
        shiftedIndex >= currentPageIndex &&
          shiftedIndex <= currentPageIndex + 10
      ) {
        when (entry) {
          is Article -> {
            // ignored
          }
          is SlotAd -> {
            if (adFlights[shiftedIndex] == null) {
              val flight = adManager.nextFlightForSlot(entry.slotName)
              if (flight != null) {
                adFlights[shiftedIndex] = flight
              } else {
                offset += 1
                fragmentArticles.removeEntry(shiftedIndex)
              }
            }
          }
        }
      }
    }
  }

  fun mraidWebViewWrapperAtIndex(index: Int): MraidWebViewWrapper? {
    val swiperEntries = fragmentArticles.entries()
    // Indices outside the list, slot-ad pages and articles without a live holder all return null.
    if (swiperEntries.isEmpty() || index < 0 || index >= swiperEntries.count()) return null

    val swiperEntry = swiperEntries[index]
    if (swiperEntry !is Article) return null

    val holder =
      webViewHolders.firstOrNull { holderEntries[it] == swiperEntry } ?: return null

    return holder.mraidWebViewWrapper
  }

  fun followCurrentPage(flow: SharedFlow<Int>) {
    fun handlePage(index: Int) {
      adViews[index]?.didAppear()
      updateAdsAfterShowingPageAtIndex(index)
    }

    // Only one collector runs at a time; each emitted index marks that page's ad as appeared and
    // recomputes the booked ads.
    currentPageCollectorJob?.cancel()
    currentPageCollectorJob =
      scope.launch {
        flow.collect { handlePage(it) }
      }
  }
}

/**
 * Loads an article page into its holder: fetches the feed article (which the paywall views and
 * the gallery read from the holder), wires the page's web view callbacks, shows the web view and
 * loads the article from the local article server. A failed fetch is logged and the page stays
 * hidden.
 */
internal suspend fun collectArticlePage(entry: Article, holder: WebViewHolder, newsPagerAdapter: NewsPagerAdapter) {
  val identification = entry.article
  // The fetched article is stored on the holder before the callbacks are wired, because the
  // paywall adjustment skips holders whose article is still null.
  holder.article = try {
    entry.articleFeedArticle()
  } catch (e: Throwable) {
    Log.warn("Failed to fetch article $identification: $e")
    return
  }
  configureArticleMraidWebViewWrapper(
    holder,
    identification.publisherId,
    identification.contentHash,
    false,
    newsPagerAdapter.webViewListener,
    newsPagerAdapter.httpEventProcessor,
  )
  // The page becomes visible only after a successful fetch; the URL load follows on a later
  // main-looper turn.
  holder.webView.visibility = View.VISIBLE
  newsPagerAdapter.loadArticleAfterDelay(holder, identification)
}
