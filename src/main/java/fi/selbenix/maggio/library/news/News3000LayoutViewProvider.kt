/*
 * Turns the styling controller's positioned feed layout into Android views for the news list and
 * answers the list's questions about frames, backgrounds and taps. The provider keeps the latest
 * rows of positioned items from its subscription and announces each update; viewAt then builds one
 * item's view tree from pooled views, and releaseView hands those children back to the pool. Tap
 * handling walks the same rows and nested frames in coordinates local to each item. A separate
 * helper loads a cached image bitmap off the main thread and delivers it on the UI scheduler.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.children
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Optional
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.coroutineSingle
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.ads.FrontSectionBannerAdViewProvider
import fi.selbenix.maggio.library.n3k.DisplayItem
import fi.selbenix.maggio.library.n3k.FeedStylingController
import fi.selbenix.maggio.library.n3k.LayoutPoint
import fi.selbenix.maggio.library.n3k.LayoutRect
import fi.selbenix.maggio.library.n3k.ListPositionedItem
import fi.selbenix.maggio.library.n3k.PositionedItem
import fi.selbenix.maggio.library.n3k.colorMode
import fi.selbenix.maggio.library.n3k.dpToPixels
import fi.selbenix.maggio.library.n3k.LayoutExtensionsKt
import fi.selbenix.maggio.library.news.cache.NewsCache
import fi.selbenix.maggio.library.util.PicassoHolder
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.schedulers.Schedulers
import fi.selbenix.rxjava.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import java.net.URL

/**
 * Makes the views of a section front's laid-out items: each positioned item becomes a NewsItemView
 * holding its display item tree (stylings as cards, texts as labels, images, rectangles and
 * gradients), from a pool of views; banner ads get their banner view. It also maps taps to the
 * item's tap target or article.
 */
internal class News3000LayoutViewProvider(
    private val context: Context,
    private val urlMaker: News3000ImageURLMaker,
    feedStylingController: FeedStylingController,
    private val articleSelectedBlock: (NewsArticle) -> Boolean,
    private val onExternalLinkSelected: (URL) -> SelectionItemAction,
    private val bannerAdViewProvider: FrontSectionBannerAdViewProvider?,
) : News3000ListController.News3000ListControllerDelegate {

    /**
     * Source of reusable content views; releaseView returns whole hierarchies here.
     */
    private val pool = News3000ViewPool(context)
    private val disposeBag = CompositeDisposable()
    /**
     * Indexed by NewsListIndex.row and then .item; empty until the first layout arrives, so
     * earlier lookups give an empty item view or null.
     */
    private var positionedItems: List<List<ListPositionedItem>> = emptyList()
    private val positionedArticlesChangedPublisher = PublishSubject.create<Unit>()

    /** Emits whenever a new layout of the feed's items has arrived. */
    val positionedArticlesChangedObservable: Observable<Unit>? = positionedArticlesChangedPublisher

    init {
        // Each emission replaces the whole layout; listeners learn of it only through
        // positionedArticlesChangedObservable.
        feedStylingController.positionedArticles.subscribeBy { positioned ->
            positionedItems = positioned.positionedItems
            positionedArticlesChangedPublisher.onNext(Unit)
        }.let { disposeBag.add(it) }
    }

    override fun releaseView(view: NewsItemView, controller: News3000ListController) {
        // The children are snapshotted before being given to the pool; the item view itself is not
        // pooled, only emptied.
        view.children.toList().forEach { pool.returnViewHierarchy(it) }
        view.removeAllViews()
    }

    override fun viewAt(index: NewsListIndex, controller: News3000ListController): NewsItemView {
        val itemView = NewsItemView(context)
        // An index outside the current layout gives an empty item view rather than failing.
        val item = positionedItems.getOrNull(index.row)?.getOrNull(index.item) ?: return itemView
        if (item is ListPositionedItem.BannerAd) {
            bannerAdViewProvider?.bannerAdView(item.bannerAd.bannerAdItem.bannerAdInfo.bannerAd)?.let { banner ->
                (banner.parent as? FrameLayout)?.removeView(banner)
                itemView.addView(banner, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            }
            return itemView
        }
        // The item view has the item's frame, so the item's own view starts at its origin.
        val positionedItem = item.positionedItem
        makeView(positionedItem.displayItem, positionedItem.children)?.let { view ->
            itemView.addView(view)
            LayoutExtensionsKt.setFrame(view, LayoutRect(0.0, 0.0, positionedItem.frame.width, positionedItem.frame.height))
            addChildren(view, positionedItem.children)
        }
        return itemView
    }

    private fun addChildren(parent: View, children: List<PositionedItem>) {
        // Children are added only when the parent view is a FrameLayout; otherwise they are
        // skipped.
        val group = parent as? FrameLayout ?: return
        for (child in children) {
            val view = makeView(child.displayItem, child.children) ?: continue
            group.addView(view)
            // Child frames are relative to the parent item, the same convention tapTarget uses
            // when it subtracts frame origins.
            LayoutExtensionsKt.setFrame(view, child.frame)
            addChildren(view, child.children)
        }
    }

    private fun makeView(item: DisplayItem, children: List<PositionedItem>): View? {
        // Colors are resolved for the color mode current at build time, so a mode change shows
        // only in views built afterwards.
        val mode = context.colorMode()
        return when (item) {
            is DisplayItem.Styling -> pool.dequeueStyleView().apply {
                setCardBackgroundColor(item.backgroundColor.color(mode))
                radius = item.cornerRadius.dpToPixels().toFloat()
                cardElevation = 0f
                borderColor = item.borderColor?.color(mode)
                borderWidth = item.borderWidth?.dpToPixels()?.toFloat()
            }
            is DisplayItem.Text -> pool.dequeueLabelWrapper().apply {
                setBackgroundColor(item.backgroundColor.color(mode))
                label.text = item.spannableString
                label.setTextColor(item.foregroundColor.color(mode))
                label.setPadding(
                    item.padding.left.dpToPixels().toInt(), item.padding.top.dpToPixels().toInt(),
                    item.padding.right.dpToPixels().toInt(), item.padding.bottom.dpToPixels().toInt(),
                )
            }
            is DisplayItem.Image -> pool.dequeueImageView().apply {
                cardElevation = 0f
                imageView.setBackgroundColor(item.backgroundColor.color(mode))
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                val drawable = item.image
                if (drawable != null) {
                    imageView.setImageDrawable(drawable)
                } else {
                    // Falls back to the unscaled URL when no scaled one can be made; with no URL
                    // at all nothing is loaded.
                    val url = urlMaker.urlForImage(item) ?: item.url
                    // Captured before the asynchronous Picasso lookup: if the token is cancelled
                    // before Picasso is ready, no load starts, and tagging the request with it
                    // groups the load under that token.
                    val token = cancelToken
                    if (url != null) {
                        PicassoHolder.picasso.observeOn(UiScheduler.scheduler).subscribeBy(onSuccess = { picasso ->
                            if (!token.isCancelled) picasso.load(url.toString()).tag(token).into(imageView)
                        })
                    }
                }
            }
            is DisplayItem.Rectangle -> when (val background = item.background) {
                is DisplayItem.Rectangle.Background.Color ->
                    pool.dequeueView().apply { setBackgroundColor(background.color.color(mode)) }
                is DisplayItem.Rectangle.Background.Gradient -> pool.dequeueGradientView().apply {
                    val gradient = background.gradient
                    setGradient(gradient.startPoint, gradient.endPoint, gradient.type, gradient.colors, gradient.locations, mode)
                }
            }
            // A spacer gets a plain view only when it has children to hold; otherwise makeView
            // returns null and callers add nothing.
            DisplayItem.Spacer -> if (children.isEmpty()) null else pool.dequeueView()
        }
    }

    /**
     * Same row and item order as positionedItems, so the indexes match those passed to viewAt.
     */
    override fun itemFrames(controller: News3000ListController): List<List<LayoutRect>> =
        positionedItems.map { row -> row.map { it.positionedItem.frame } }

    override fun scrollableBackground(index: NewsListIndex, controller: News3000ListController): Int? {
        val item = positionedItems.getOrNull(index.row)?.getOrNull(index.item) ?: return null
        // Only styling items carry a scroll background; any other item, or an unknown index, gives
        // null.
        return (item.positionedItem.displayItem as? DisplayItem.Styling)?.scrollBackground?.color(context.colorMode())
    }

    override fun didSelectItem(point: LayoutPoint, controller: News3000ListController): SelectionItemAction? {
        // Only the first item in a row whose frame contains the point is tried, and the first row
        // with such an item decides the result, handled or not.
        for (row in positionedItems) {
            val item = row.firstOrNull { it.positionedItem.frame.contains(point) } ?: continue
            val frame = item.positionedItem.frame
            // The deepest tap target under the point wins over the item's article.
            tapTarget(item.positionedItem, point.x - frame.x, point.y - frame.y)?.let { target ->
                val url = runCatching { URL(target.toString()) }.getOrNull()
                if (url != null) return onExternalLinkSelected(url)
            }
            // An item without an article ends the search as not handled.
            val article = item.article?.articleItem?.articleInfo?.article ?: return SelectionItemAction.NOT_HANDLED
            return if (articleSelectedBlock(article)) SelectionItemAction.NAVIGATION_HANDLED else SelectionItemAction.NOT_HANDLED
        }
        return SelectionItemAction.NOT_HANDLED
    }

    /**
     * Coordinates are local to item. Children are checked in list order and the first one whose
     * subtree yields a non-null target wins, else the item's own target is used. Example: point
     * (50, 30) in an item whose child sits at (20, 10) is checked inside that child as (30, 20).
     */
    private fun tapTarget(item: PositionedItem, x: Double, y: Double): Any? {
        for (child in item.children) {
            if (child.frame.contains(LayoutRect.point(x, y))) {
                tapTarget(child, x - child.frame.x, y - child.frame.y)?.let { return it }
            }
        }
        return item.displayItem.tapTarget
    }

    // The banner ads follow the tab selection (News3000Fragment.onPageSelected), and the image
    // loads are cancelled as their views go back to the pool, so appearing needs nothing more.
    fun viewDidAppear() = Unit

    fun viewDidDisappear() = Unit

    /** Ends the subscription to the layout, which the styling controller holder outlives. */
    fun dispose() = disposeBag.dispose()
}

/**
 * The cache block runs as a coroutine on the default dispatcher, decoding runs on the CPU
 * executor, and the result is observed on the UI scheduler. Any upstream error becomes an empty
 * Optional rather than an error.
 */
fun newsCacheImage(
    newsCacheSingle: Single<Optional<NewsCache>>,
    newsCacheBlock: suspend (Optional<NewsCache>) -> Optional<NewsCache.CachedAsset>
): Single<Optional<Bitmap>> {
    return newsCacheSingle
        .flatMap { newsCache ->
            coroutineSingle(CoroutineScope(Dispatchers.Default)) { newsCacheBlock.invoke(newsCache) }
        }
        .observeOn(Schedulers.from(ExecutorPool.cpuExecutor))
        .map {
            it
                .map { cachedImage -> loadItemBitmap(cachedImage) }
                .value
        }
        .map { Optional(it) }
        .observeOn(UiScheduler.scheduler)
        .onErrorReturn { Optional<Bitmap>(null) }
}

/** Decodes a cached image asset; null when its bytes are not an image. */
internal fun loadItemBitmap(cachedImage: NewsCache.CachedAsset): Bitmap? =
    BitmapFactory.decodeByteArray(cachedImage.data, 0, cachedImage.data.size)
