/*
 * A news search screen: it sends each submitted query to a SearchNewsInteractor built in onCreate
 * and shows the results in a News3000ListController built only after the view is laid out. Results
 * come back through the interactor's contentAvailable stream, which loads the feed into the list,
 * scrolls to the top, sets the background colour and stores the feed. The last feed and query live
 * in the companion object, so all instances share them and they outlive a recreated view or
 * fragment, which lets a new view restore them. Subscriptions split by lifetime: disposeBag lasts
 * as long as the fragment, viewDisposeBag as long as the view.
 */
package fi.selbenix.maggio.library.news

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.ui.runIfInternet
import fi.selbenix.common.ui.tabbar.TabVisibility
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.model.TabGroupConfig
import fi.selbenix.maggio.library.model.TabGroupConfigProvider
import fi.selbenix.maggio.library.news.newslist.ViewModel
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.NavigationSource
import fi.selbenix.maggio.library.util.LocaleContext
import fi.selbenix.maggio.library.util.LocaleContextHolder
import fi.selbenix.rxjava.disposables.CompositeDisposable

/**
 * Registers itself for component callbacks on its context in onAttach and unregisters in onDetach,
 * so configuration changes reach the list controller; onTrimMemory does nothing.
 */
class SearchNewsFragment : Fragment(), TabVisibility, ComponentCallbacks2 {

    /**
     * Set in onCreate only when the URL_SEARCH_TEMPLATE argument is present; while null, every
     * update call is a null-safe no-op.
     */
    var interactor: SearchNewsInteractor? = null

    private var tabGroupConfigProvider: ProviderSingleWrapper<TabGroupConfigProvider> = Provider.tabGroupConfigProvider
    private var userProfile: UserProfile? = null
    private var tabGroupName: String? = null
    /**
     * Filled inside the tabGroupConfigProvider.get callback; if that callback has not run by the
     * time onCreate builds the interactor, the interactor receives a null searchFeedId.
     */
    private var tabGroupConfig: TabGroupConfig? = null
    private var newsListViewController: News3000ListController? = null
    private val localeContext: LocaleContext = LocaleContextHolder.getLocaleContext()
    private var searchView: SearchView? = null

    private val disposeBag = CompositeDisposable()

    // The subscriptions of the list controller, which lives as long as the view.
    private val viewDisposeBag = CompositeDisposable()

    /**
     * Returns without building a controller if there is no activity, no news tab in the user
     * profile, no news feed config or no user profile; the interactor's results then reach no
     * list, because every call on newsListViewController is null-safe.
     */
    private fun configureListController(view: View) {
        val activity = activity ?: return
        val tabConfiguration = userProfile?.tabConfigurations?.firstOrNull { it.isNewsTab } ?: return
        val newsFeedConfig = tabConfiguration.newsFeedConfig ?: return
        val userProfile = userProfile ?: return
        // Falls back in order: for example a config with no searchFeedId and a tab group name
        // "sports" gives "sports"; "search" is used only when the config and the name argument are
        // both missing.
        val searchFeedId = tabGroupConfig?.searchFeedId
            ?: tabGroupName
            ?: tabGroupConfig?.name
            ?: "search"

        val newsListViewController = News3000ListController(
            activity = activity,
            userProfile = userProfile,
            feedConfiguration = newsFeedConfig,
            section = searchFeedId,
            groupId = tabGroupConfig?.name,
            id = searchFeedId,
            view = view,
            feedUrl = null,
            articleOpener = { article ->
                this@SearchNewsFragment.newsListViewController?.viewModel = ViewModel.newLoadingViewModel()

                Provider.newsArticleOpenerFactory.value?.let { newsArticleOpenerFactory ->
                    newsArticleOpenerFactory.newArticleOpener()?.let { articleOpener ->
                        articleOpener.openRemoteArticle(article, NavigationSource.SectionFront("search")) {
                            this@SearchNewsFragment.newsListViewController?.viewModel = ViewModel.newLoadedViewModel(currentFeed)
                        }
                    }
                }
            },
            bannerAdViewProvider = null
        )

        // A refresh request repeats the current query when online; offline it puts back the loaded
        // view model of currentFeed instead of fetching.
        newsListViewController.requestFeedRefreshObservable.subscribeBy(
            onNext = {
                runIfInternet(
                    context = context,
                    run = { interactor?.update(currentQuery) },
                    runElse = { this.newsListViewController?.viewModel = ViewModel.newLoadedViewModel(currentFeed) }
                )
            }
        ).disposeIn(viewDisposeBag)

        this.newsListViewController = newsListViewController
        // Starts from an empty loaded view model so the list has a state before any stored feed is
        // applied.
        newsListViewController.viewModel = ViewModel.newLoadedViewModel(null)

        currentFeed?.let {
            // A stored feed is shown again only with a non-empty query, so a search the user
            // cleared does not bring back old results.
            if (currentQuery.isNotEmpty()) {
                newsListViewController.onFeedUpdated(it)
            }
        }
        newsListViewController.viewDidAppear()
        // The background stays inactive until a result with items arrives and setActiveColor runs.
        setInactiveColor()

        newsListViewController.externalUrlOpenObservable.subscribeBy(onNext = { url ->
            context?.let { CommonIntentLauncher.openUrlInExternalBrowser(url.toString(), it) }
        }).disposeIn(viewDisposeBag)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If newInstance returns null, userProfile stays null and configureListController later
        // returns early.
        UserProfile.newInstance(requireContext())?.let { userProfile = it }
        tabGroupConfigProvider.get { configProvider ->
            tabGroupConfig = configProvider.getGroupConfig(arguments?.getString(TAB_GROUP_NAME_KEY))
        }
        tabGroupName = arguments?.getString(TAB_GROUP_NAME_KEY)
        arguments?.getString(URL_SEARCH_TEMPLATE)?.let { urlSearchTemplate ->
            val interactor = SearchNewsInteractor(urlSearchTemplate, tabGroupConfig?.searchFeedId)
            interactor.contentAvailable.subscribeBy(
                onNext = { searchResult ->
                    val newsFeed = searchResult.feed
                    newsListViewController?.viewModel = ViewModel.newLoadedViewModel(newsFeed)
                    newsListViewController?.onFeedUpdated(newsFeed)
                    newsListViewController?.scrollToTop()

                    if (newsFeed?.items?.isEmpty() == true) {
                        setInactiveColor()
                        showEmptyResultsToast()
                    } else {
                        setActiveColor()
                    }
                    currentFeed = newsFeed
                }
            ).disposeIn(disposeBag)
            this.interactor = interactor
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.m_fragment_search_news, container, false)
        val searchViewWidget: SearchView? = rootView.findViewById(R.id.m_search_news_search_view)
        val buttonClose: Button? = rootView.findViewById(R.id.m_search_close_button)
        // The layout must contain the toolbar, since the double bang throws otherwise.
        rootView.findViewById<View>(R.id.m_search_toolbar)!!.setBackgroundColor(
            ColorGroup.defaultBackground.colorForCurrentTheme(context)
        )
        rootView.setBackgroundColor(
            ColorGroup.defaultBackground.colorForCurrentTheme(context)
        )

        // Puts back the shared query text without submitting it, so no search runs here.
        searchViewWidget?.setQuery(currentQuery, false)

        // The layout must contain the search view, since the double bang throws otherwise.
        searchView = configureSearchView(searchViewWidget!!)

        // Bundle.getBoolean returns false for a missing key, so create with closeButton = null
        // leaves the key out and the button becomes GONE.
        arguments?.getBoolean(SHOW_CLOSE_BUTTON_KEY)?.let { showCloseButton ->
            buttonClose?.visibility = if (showCloseButton) View.VISIBLE else View.GONE
        }

        val tintColor = arguments?.let {
            // On API 33 and newer the typed getParcelable is used; older versions cast, and a
            // value that is not a ColorGroup gives null and so the default foreground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(TOOLBAR_TINT_COLOR_KEY, ColorGroup::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable<Parcelable>(TOOLBAR_TINT_COLOR_KEY) as? ColorGroup
            }
        }

        tintColor?.let { colorGroup ->
            buttonClose?.setTextColor(colorGroup.colorForCurrentTheme(context))
        }
            ?: run {
                buttonClose?.setTextColor(ColorGroup.defaultForeground.colorForCurrentTheme(context))
            }

        buttonClose?.setOnClickListener {
            // Closing pops the fragment through the last fragment presenter.
            Provider.fragmentPresenter.last { it.popFragment() }
        }
        buttonClose?.text = localeContext.getString(R.string.ui_close_button)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Posted so the list controller is built after onViewCreated returns, once the view is
        // attached.
        view.post {
            configureListController(view)
        }
    }

    private fun configureSearchView(view: SearchView): SearchView = view.apply {
        customizeSearchView(this)

        setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Shows loading before the request and returns true, so SearchView's own submit
            // handling does not also run.
            override fun onQueryTextSubmit(query: String): Boolean {
                newsListViewController?.viewModel = ViewModel.newLoadingViewModel()

                interactor?.update(query)

                clearFocus()
                currentQuery = query
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // An empty query clears the list with an empty feed and the inactive colour;
                // currentFeed is kept, but the empty currentQuery stops it being restored.
                if (newText.isEmpty()) {
                    currentQuery = newText
                    newsListViewController?.onFeedUpdated(NewsFeedParser.emptyFeed())
                    newsListViewController?.viewModel = ViewModel.newLoadedViewModel(null)
                    setInactiveColor()
                    newsListViewController?.scrollToTop()
                    return true
                }

                currentQuery = newText
                // Non-empty text only records the query and returns false, leaving SearchView's
                // default handling in place.
                return false
            }
        })
    }

    private fun customizeSearchView(view: SearchView) {
        view.apply {
            isSubmitButtonEnabled = true
            queryHint = localeContext.getString(R.string.ui_news_search_hint)
        }
    }

    override fun onTabVisibilityChanged(isVisible: Boolean) {
        if (isVisible) {
            searchView?.query?.let {
                if (it.isEmpty() && currentQuery.isEmpty()) {
                    // Collapse and expand again to focus the empty search field
                    searchView?.isIconified = true
                    searchView?.isIconified = false
                }
            }
        }
    }

    override fun onDestroyView() {
        searchView = null
        // Only the view's subscriptions end here; the interactor's, made in onCreate, stay.
        viewDisposeBag.clear()
        newsListViewController?.viewDidDisappear()
        newsListViewController?.onDestroyView()
        newsListViewController = null
        super.onDestroyView()
    }

    /**
     * Ends the interactor subscription made in onCreate; the shared feed and query in the
     * companion stay.
     */
    override fun onDestroy() {
        searchView?.clearFocus()
        newsListViewController?.viewDidDisappear()
        disposeBag.clear()
        super.onDestroy()
    }

    override fun onTrimMemory(level: Int) {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        context.registerComponentCallbacks(this)
    }

    override fun onDetach() {
        // Uses requireContext before super.onDetach, while the fragment is still attached.
        requireContext().unregisterComponentCallbacks(this)
        super.onDetach()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        newsListViewController?.onConfigurationChanged(newConfig)
    }

    private fun setActiveColor() {
        newsListViewController?.setBackgroundColor(ColorGroup.defaultBackground.colorForCurrentTheme(context))
    }

    private fun setInactiveColor() {
        context?.let {
            newsListViewController?.setBackgroundColor(
                ContextCompat.getColor(it, R.color.m_library_background)
            )
        }
    }

    /**
     * Centered long toast shown when a search returns a feed with an empty items list.
     */
    private fun showEmptyResultsToast() {
        Toast.makeText(activity, LocaleContextHolder.getLocaleContext().getString(R.string.ui_news_search_empty_result), Toast.LENGTH_LONG).apply {
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
    }

    companion object {

        /**
         * Process-wide state shared by every SearchNewsFragment, not reset when an instance is
         * destroyed.
         */
        private var currentFeed: NewsFeed? = null
        private var currentQuery = ""

        private const val URL_SEARCH_TEMPLATE = "URL_SEARCH_TEMPLATE"
        private const val TAB_GROUP_NAME_KEY = "TAB_GROUP_NAME_KEY"
        private const val SHOW_CLOSE_BUTTON_KEY = "SHOW_CLOSE_BUTTON_KEY"
        private const val TOOLBAR_TINT_COLOR_KEY = "TOOLBAR_TINT_COLOR_KEY"

        /**
         * closeButton and tintColor are written to the arguments only when non-null, so
         * onCreateView falls back to a hidden button and the default foreground colour.
         */
        fun create(
            urlSearchTemplate: String,
            tabGroupName: String,
            closeButton: Boolean? = null,
            tintColor: ColorGroup? = null
        ): SearchNewsFragment {
            val fragment = SearchNewsFragment()
            fragment.arguments = Bundle().apply {
                putString(URL_SEARCH_TEMPLATE, urlSearchTemplate)
                putString(TAB_GROUP_NAME_KEY, tabGroupName)
                closeButton?.let { putBoolean(SHOW_CLOSE_BUTTON_KEY, it) }
                tintColor?.let { putParcelable(TOOLBAR_TINT_COLOR_KEY, it) }
            }
            return fragment
        }
    }
}
