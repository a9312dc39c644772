/*
 * Displays one news feed list inside a paged front section, configured by the arguments that
 * newInstance packs. onCreate gets a feed provider from the factory holder and listens to it; each
 * feed update goes to updateViews, which shows either a purchase-flow presenter for an asset or
 * the list run by News3000ListController. Page selection toggles banner ad visibility and feeds an
 * active flag that, combined with the visible articles, posts impression beacons only for newly
 * seen articles. Subscriptions collect in disposeBag and listeners are dropped in onDestroy.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.AdViewContainer
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.ui.runIfInternet
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.ads.AdViewProviderRegistryHolder
import fi.selbenix.maggio.library.ads.FrontSectionBannerAdStorage
import fi.selbenix.maggio.library.ads.FrontSectionBannerAdViewProvider
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration
import fi.selbenix.maggio.library.news.newslist.ViewModel
import fi.selbenix.maggio.library.news.newslist.ViewModelUpdater
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter
import fi.selbenix.maggio.library.standalone.databinding.MFragmentN3kListBinding
import fi.selbenix.maggio.library.ui.FrontSectionChangeNotifier
import fi.selbenix.maggio.library.ui.FrontSectionChangeNotifierHolder
import fi.selbenix.maggio.library.ui.ScrollableFragment
import fi.selbenix.maggio.library.ui.TabConfigEquality
import fi.selbenix.maggio.library.ui.WebViewMediaUploadHelper
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.subjects.BehaviorSubject
import java.lang.ref.WeakReference

class News3000Fragment : Fragment(),
    ViewModelUpdater.Listener,
    TabConfigEquality,
    ScrollableFragment,
    FrontSectionChangeNotifier.FrontSectionChangeNotifierListener,
    NewsFeedProviderImpl.NewsFeedUpdateListener
{
    // Returning empty extras means default view model factories receive none of the fragment's
    // arguments or saved state.
    override fun getDefaultViewModelCreationExtras(): CreationExtras = CreationExtras.Empty

    private lateinit var userProfile: UserProfile
    private var position = 0
    var isDynamicContent = false
        private set

    private var binding: MFragmentN3kListBinding? = null
    private var section: String? = null
    private var groupId: String? = null
    private var latestNewsFeed: NewsFeed? = null

    // Read lazily from the arguments, using the typed getParcelable on API 33 and later and the
    // deprecated overload below that; the !! throws if the argument is missing, so a fragment not
    // built through newInstance fails at its first use in onCreate.
    private val feedConfiguration: NewsFeedClientConfiguration by lazy {
        when (Build.VERSION.SDK_INT) {
            in Build.VERSION_CODES.TIRAMISU..Int.MAX_VALUE ->
                requireArguments().getParcelable(ARG_NEWS_LIST_CONFIG, NewsFeedClientConfiguration::class.java)
            else -> {
                @Suppress("DEPRECATION")
                requireArguments().getParcelable(ARG_NEWS_LIST_CONFIG)
            }
        }!!
    }

    private val disposeBag = CompositeDisposable()

    private val newsFeedProviderFactoryHolder = NewsFeedProviderFactoryHolder
    private var newsFeedProvider: NewsFeedProviderImpl? = null
    private var bannerAdViewProvider: FrontSectionBannerAdViewProvider? = null

    internal var newsListController: News3000ListController? = null
    private var viewModelUpdater: ViewModelUpdater? = null
    var purchaseFlowViewPresenter: PurchaseFlowViewPresenter? = null
    private val isActivePublisher: BehaviorSubject<Boolean> = BehaviorSubject.create()
    private var isAuthSection = false
    private var isActiveForTheUser = false

    internal val mediaUploadHelper = WebViewMediaUploadHelper(this)

    override fun matches(tabConfiguration: TabConfiguration): Boolean =
        tabConfiguration.newsFeedConfig?.url?.equals(feedConfiguration.url) ?: false

    override fun getPosition() = position

    override fun onActivityCreated(onActivityCreated: Bundle?) {
        super.onActivityCreated(onActivityCreated)
        // The return skips creating the updater when onCreate got no provider, so no view model
        // updates arrive in that case.
        viewModelUpdater = ViewModelUpdater(newsFeedProvider ?: return, this, userVisibleHint)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering makes onConfigurationChanged reach this fragment; onDetach unregisters it.
        context.registerComponentCallbacks(this)
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        // Does nothing once the controller is cleared by onDestroy or before onViewCreated has
        // built it.
        newsListController?.onConfigurationChanged(configuration)
    }

    override fun onCreate(onCreate: Bundle?) {
        super.onCreate(onCreate)

        val arguments = requireArguments()
        // Sections sending the authorization header also refresh on token changes and when they
        // become visible.
        isAuthSection = feedConfiguration.sendAuthorizationHeader

        val newsFeedProviderFactory = newsFeedProviderFactoryHolder.factory
        this.newsFeedProvider = newsFeedProviderFactory?.getNewsFeedProvider(feedConfiguration)

        this.position = arguments.getInt(ARG_POSITION, -1)
        this.groupId = arguments.getString(ARG_GROUP_ID, null)
        // A missing section becomes an empty string, matching the fallback used when the
        // controller is built.
        this.section = arguments.getString(SECTION, "")
        this.isDynamicContent = arguments.getBoolean(IS_DYNAMIC_CONTENT, false)

        val context: Context = requireContext()
        // error throws IllegalStateException, so the fragment cannot run without a profile.
        this.userProfile = UserProfile.newInstance(context) ?: error("could not get userprofile")

        if (isAuthSection) {
            // The token subscription is added inside the callback; every token emission triggers
            // startFeedUpdate.
            Provider.entitlementsProvider.get { entitlementsProvider: EntitlementsProvider? ->
                entitlementsProvider
                    ?.jwtObservable
                    ?.subscribeBy(
                        onNext = { onAuthenticationStateChange() }
                    )?.disposeIn(disposeBag)
            }
        }
        // Registered before any view exists; updates arriving then are stored in latestNewsFeed
        // but not drawn, since updateViews needs the binding.
        newsFeedProvider?.addListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        @Suppress("NestedBlockDepth")
        val binding = MFragmentN3kListBinding.inflate(inflater, container, false).also { binding = it }

        val context: Context = requireContext()
        // The weak reference keeps the ad lambda from holding the parent view alive.
        val adContainerReference = WeakReference(container)
        val adViewProvider: (String, String) -> AdViewContainer? = { adProvider, adData ->
            adContainerReference.get()?.let { group ->
                val width = Helpers.convertPixelsToDp(context, group.width.toFloat()).toInt()
                val height = Helpers.convertPixelsToDp(context, group.height.toFloat()).toInt()
                // A width of zero, for example a container not yet laid out, yields no ad view
                // instead of one sized zero.
                if (width != 0) {
                    AdViewProviderRegistryHolder.adViewProviderRegistry.createAdView(adProvider, adData, width, height)
                } else {
                    null
                }
            }
        }
        bannerAdViewProvider = FrontSectionBannerAdViewProvider(context, adViewProvider, FrontSectionBannerAdStorage())
        // The flag can already be true when the view is recreated after this page was selected.
        if (isActiveForTheUser) {
            bannerAdViewProvider?.setAdsAreVisible(true)
        }
        FrontSectionChangeNotifierHolder.getFrontSectionChangeNotifier().addListener(this@News3000Fragment)
        // The listener missed the selection that already happened, so it is replayed here to
        // activate ads and beacons.
        if (FrontSectionChangeNotifierHolder.getFrontSectionChangeNotifier().currentPage == position) {
            onPageSelected(position)
        }
        return binding.root
    }

    override fun onDestroy() {
        // Stops updates, unregisters listeners, invalidates ads and disposes subscriptions before
        // dropping the references.
        viewModelUpdater?.onDestroy()

        FrontSectionChangeNotifierHolder.getFrontSectionChangeNotifier().removeListener(this)
        newsFeedProvider?.removeListener(this)
        bannerAdViewProvider?.invalidate()
        disposeBag.dispose()

        viewModelUpdater = null
        newsListController = null
        bannerAdViewProvider = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        newsListController?.onDestroyView()
        // viewDidDisappear returns a value, so the warning is logged only when no controller
        // exists.
        newsListController?.viewDidDisappear() ?: Log.warn("missed n3k viewDidDisappear event")
        // Clearing the binding makes updateViews return early once the view is gone.
        binding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        requireContext().unregisterComponentCallbacks(this)
        super.onDetach()
    }

    override fun onNewsFeedUpdated(url: String, latestNewsFeed: NewsFeed?) {
        // A null feed is ignored and the previous one kept; the previous feed is passed to
        // updateViews before being replaced so an asset change can be detected.
        val feed = latestNewsFeed ?: return
        updateViews(feed, this.latestNewsFeed)
        this.latestNewsFeed = latestNewsFeed
    }

    // For position 2: selecting page 2 while inactive shows ads, selecting page 3 while active
    // hides them, and reselecting the same page changes nothing.
    override fun onPageSelected(page: Int) {
        when {
            isActiveForTheUser && position != page -> {
                isActiveForTheUser = false
                bannerAdViewProvider?.setAdsAreVisible(false)
            }
            !isActiveForTheUser && position == page -> {
                isActiveForTheUser = true
                bannerAdViewProvider?.setAdsAreVisible(true)
            }
        }
        // Published on every call, even without a state change, which re-emits the combined beacon
        // stream.
        isActivePublisher.onNext(isActiveForTheUser)
    }

    override fun onResume() {
        super.onResume()
        // The feed is requested again every time the fragment resumes.
        startFeedUpdate()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.newsListController = News3000ListController(
            activity = requireActivity(),
            userProfile = userProfile,
            feedConfiguration = feedConfiguration,
            section = section ?: "",
            groupId = groupId,
            id = "${groupId ?: "group"}-${position}",
            view = view,
            feedUrl = newsFeedProvider?.url,
            feedProvider = newsFeedProvider,
            dynamicContent = isDynamicContent,
            bannerAdViewProvider = bannerAdViewProvider
        ).also { controller ->

            controller.requestFeedRefreshObservable.subscribeBy(
                onNext = {
                    runIfInternet(
                        context,
                        run = NewsRefreshAction(this),
                        runElse = NewsRefreshFailureAction(this)
                    )
                }
            ).disposeIn(disposeBag)
        }

        // Posting defers viewDidAppear until the view's queue runs it; a warning is logged if the
        // controller was cleared before then.
        view.post {
            newsListController?.viewDidAppear() ?: Log.warn("missed n3k viewDidAppear event")
        }

        newsListController?.let { setUpImpressionBeacons(it) }

        newsListController?.externalUrlOpenObservable?.subscribeBy(
            onNext = {
                context?.let { ctx -> CommonIntentLauncher.openUrlInExternalBrowser(it.toString(), ctx) }
            }
        )?.disposeIn(disposeBag)
    }

    override fun onViewModelUpdate(viewModel: ViewModel) {
        // View models from ViewModelUpdater are dropped when no controller exists.
        newsListController?.viewModel = viewModel
    }

    override fun resetScroll() {
        newsListController?.scrollToTop()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isAuthSection) {
            startFeedUpdate()
        }
    }

    private fun onAuthenticationStateChange() {
        startFeedUpdate()
    }

    internal fun startFeedUpdate() {
        newsFeedProvider?.update()
    }

    private fun setUpImpressionBeacons(newsListController: News3000ListController) {
        // CombinedValues pairs the active flag with the visible articles; VisibleArticles keeps
        // the full visible set and the subset not seen in the previous active emission.
        data class CombinedValues(val isActive: Boolean, val articles: Collection<NewsArticle>)
        data class VisibleArticles(val visible: Collection<NewsArticle>, val new: Collection<NewsArticle>)

        val articles = VisibleArticles(emptyList(), emptyList())
        // Without a poster from the factory no beacon stream is set up.
        val beaconPostFactory = newsFeedProviderFactoryHolder.factory?.impressionBeaconPoster
        beaconPostFactory?.let { impressionBeaconPoster ->
            Observable.combineLatest(isActivePublisher, newsListController.visibleNewsArticlesObservable) { active, visible ->
                CombinedValues(active, visible)
            }
                .filter { it.isActive }
                .map { it.articles }
                // Keeps as new only the articles that were not visible in the previous emission
                .scan(articles) { previous, newValues ->
                    val filteredNew = newValues.filter {
                        // Compares by id: previous ids {1, 2} and current ids {2, 3} give new {3};
                        // emissions filtered out while inactive do not replace the previous set,
                        // so articles still on screen are not posted again on reactivation.
                        previous.visible.map { prev -> prev.id }.contains(it.id).not()
                    }
                    VisibleArticles(newValues, filteredNew)
                }
                .map { it.new }
                .subscribeBy(onNext = ImpressionBeaconSubscriber(impressionBeaconPoster)).disposeIn(disposeBag)
        }
    }

    // Returns early when no view exists; the asset branch evaluates to Unit and a feed without an
    // asset gives null, so exactly one of the two branches below runs.
    private fun updateViews(newsFeed: NewsFeed, latestNewsFeed: NewsFeed?) {
        val localBinding = binding ?: return
        val itemDMAlternateViewContainer = localBinding.mAlternateViewContainer
        val newsListView = localBinding.mN3kContentView
        val scroller = localBinding.mN3kContentScrollView
        val isAsset = newsFeed.asset?.let { asset ->
            val assetChanged: Boolean = newsFeed.asset != latestNewsFeed?.asset
            val isDMVisible: Boolean = itemDMAlternateViewContainer.visibility == View.VISIBLE
            val presenter = purchaseFlowViewPresenter

            // With the same asset already shown by a live presenter, only its context is refreshed
            // and the return leaves updateViews entirely.
            if (!assetChanged && isDMVisible && presenter != null) {
                presenter.updateContext()
                return
            }
            // Any older presenter is disposed before the alternate container replaces the list.
            presenter?.dispose(true)

            itemDMAlternateViewContainer.visibility = View.VISIBLE
            newsListView.visibility = View.GONE
            scroller.visibility = View.GONE

            // The new presenter is built from the asset, shown at once and stored when the factory
            // callback runs.
            Provider.purchaseFlowViewPresenterFactory.last { factory ->
                val newPresenter = factory.presenterFromAsset(
                    asset,
                    itemDMAlternateViewContainer,
                    PurchaseFlowViewPresenter.Configuration(true, true),
                    mediaUploadHelper,
                    PresenterCallback(this)
                ).also {
                    it.presentView()
                }
                purchaseFlowViewPresenter = newPresenter
            }

            // Pull to refresh stays disabled while the asset is shown.
            localBinding.mNewsListRefreshContainer.isEnabled = false
        }

        if (isAsset == null) {
            // Without an asset the presenter and its views are torn down, the list is shown again
            // and receives the feed, and refresh is re-enabled.
            purchaseFlowViewPresenter?.dispose(true)
            purchaseFlowViewPresenter = null
            itemDMAlternateViewContainer.removeAllViews()

            itemDMAlternateViewContainer.visibility = View.GONE
            newsListView.visibility = View.VISIBLE
            scroller.visibility = View.VISIBLE

            newsListController?.onFeedUpdated(newFeed = newsFeed)

            localBinding.mNewsListRefreshContainer.isEnabled = true
        }
    }

    companion object {
        private const val ARG_NEWS_LIST_CONFIG = "news_list_configuration"
        private const val ARG_POSITION = "position"
        private const val ARG_GROUP_ID = "group_id"
        const val SECTION = "section"
        const val IS_DYNAMIC_CONTENT = "is_dynamic_content"

        /**
         * Packs the arguments that onCreate and feedConfiguration read back.
         */
        @JvmStatic
        fun newInstance(
            position: Int,
            newsFeedClientConfiguration: NewsFeedClientConfiguration,
            groupId: String,
            section: String,
            isDynamicContent: Boolean = false
        ): News3000Fragment {
            val arguments = Bundle().apply {
                putInt(ARG_POSITION, position)
                putParcelable(ARG_NEWS_LIST_CONFIG, newsFeedClientConfiguration)
                putString(ARG_GROUP_ID, groupId)
                putString(SECTION, section)
                putBoolean(IS_DYNAMIC_CONTENT, isDynamicContent)
            }
            return News3000Fragment().apply { this.arguments = arguments }
        }
    }
}
