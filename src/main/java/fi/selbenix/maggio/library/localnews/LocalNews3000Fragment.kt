/*
 * Shows a tab group's local news as either a feed editor or a news list, depending on the user's
 * saved local feed ids. onCreate resolves the tab group config from the fragment arguments, starts
 * a local article HTTP server, and creates an interactor that reports feed updates back to this
 * fragment. onCreateView binds the toolbar and builds the editor presenter, and onViewCreated
 * posts updateViews, which chooses between the editor and the list. The list controller is built
 * at most once per view in showNews, and its subscriptions are collected in disposeBag. Editor
 * visibility is kept in a companion field, so every instance shares it.
 */
package fi.selbenix.maggio.library.localnews

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Log
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UpdateNewsFeedsNotifier
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.model.CurrentTabListHolder
import fi.selbenix.maggio.library.model.TabGroupConfig
import fi.selbenix.maggio.library.model.TabGroupConfigProvider
import fi.selbenix.maggio.library.news.News3000ListController
import fi.selbenix.maggio.library.news.NewsArticleHttpServer
import fi.selbenix.maggio.library.news.NewsFeed
import fi.selbenix.maggio.library.news.NewsFeedProviderFactoryHolder
import fi.selbenix.maggio.library.news.newslist.ViewModel
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.MLocalN3kContainerBinding
import fi.selbenix.maggio.library.ui.config.UiConfiguration
import fi.selbenix.maggio.library.util.LocaleContext
import fi.selbenix.maggio.library.util.LocaleContextHolder
import fi.selbenix.rxjava.disposables.CompositeDisposable
import java.util.concurrent.Executors

/**
 * Class =======================================================================
 */

class LocalNews3000Fragment :
    Fragment(),
    LocalNewsEditorPresenter.Listener,
    View.OnClickListener,
    LocalNewsFeedInteractor.LocalNewsFeedInteractorListener,
    UpdateNewsFeedsNotifier.UpdateNewsFeedsNotifierListener,
    ComponentCallbacks2
{

    /**
     * Private variables =======================================================
     */

    private var container: FrameLayout? = null
    // Stays null when UserProfile.newInstance returns null; showNews then returns early and the
    // list is never built.
    private var userProfile: UserProfile? = null
    private var uiConfiguration: UiConfiguration? = null
    private var rootView: View? = null
    // Read from the same argument as the config lookup; it is the key into CurrentTabListHolder
    // and the controller's group id.
    private var tabGroupId: String? = null
    private var tabGroupConfig: TabGroupConfig? = null
    private var localNewsEditorPresenter: LocalNewsEditorPresenter? = null
    private var editButton: Button? = null
    private var title: TextView? = null
    private var interactor: LocalNewsFeedInteractor? = null
    private var httpServer: NewsArticleHttpServer? = null
    // Non-null means showNews already built a controller for the current view; onCreateView resets
    // it so the next view gets its own.
    private var localNewsListViewController: News3000ListController? = null

    // Holds the controller's refresh and external-URL subscriptions; cleared together with the
    // controller in onCreateView and again in onDestroy.
    private val disposeBag: CompositeDisposable = CompositeDisposable()

    private var localNewsFeedIdListManager: ProviderSingleWrapper<LocalNewsFeedIdListManager> =
        Provider.localNewsFeedIdListManager
    private var tabGroupConfigProvider: ProviderSingleWrapper<TabGroupConfigProvider> =
        Provider.tabGroupConfigProvider

    private val localeContext: LocaleContext = LocaleContextHolder.localeContext
    private val updateNewsFeedsNotifier: UpdateNewsFeedsNotifier = UpdateNewsFeedsNotifier

    /**
     * Lifecycle overrides =====================================================
     */

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registration is what routes onTrimMemory here; it is undone in onDetach.
        context.registerComponentCallbacks(this)
    }

    override fun onClick(view: View) {
        showEditor()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        localNewsListViewController?.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        UserProfile.newInstance(requireContext())?.let { userProfile ->
            this.userProfile = userProfile
            this.uiConfiguration = userProfile.uIConfiguration
        }

        tabGroupConfigProvider.get { tabGroupConfigProvider ->
            tabGroupConfig = tabGroupConfigProvider.getGroupConfig(arguments?.getString(
                TAB_GROUP_NAME_KEY
            ))
        }

        // When the factory or its provider is absent, a lambda returning null stands in.
        val mraidFileProvider = NewsFeedProviderFactoryHolder.factory?.mraidFileProvider ?: { null }

        httpServer = NewsArticleHttpServer(
            { null },
            mraidFileProvider,
            Executors.newSingleThreadScheduledExecutor(),
            ExecutorPool.cpuExecutor
        )

        // Started once per fragment rather than per view, so the editor presenters of successive
        // views all share this server until onDestroy stops it.
        httpServer?.start()

        // The interactor exists only if the config lookup above has already set tabGroupConfig;
        // otherwise every interactor?.update() call does nothing.
        tabGroupConfig?.let { tabGroupConfig ->
            interactor = LocalNewsFeedInteractor(tabGroupConfig)
            interactor?.addListener(this)
        }

        tabGroupId = arguments?.getString(TAB_GROUP_NAME_KEY)

        // From here on, feedsUpdated refreshes the interactor; the listener is removed in
        // onDestroy.
        updateNewsFeedsNotifier.addListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = MLocalN3kContainerBinding.inflate(inflater, container, false)

        this.container = binding.mLocalNewsContent

        editButton = binding.localNewsToolbar.mLocalNewsEditButton
        title = binding.localNewsToolbar.mLocalNewsTitle
        editButton?.text = localeContext.getString(R.string.ui_local_news_edit_button)
        // An empty title is shown when no tab group config was found.
        title?.text = tabGroupConfig?.name ?: ""
        editButton?.setOnClickListener(this)

        // Without a config no presenter exists, so showEditor, removeEditor and the close callback
        // do nothing for this view.
        tabGroupConfig?.let { tabGroupConfig ->
            localNewsEditorPresenter = LocalNewsEditorPresenter(tabGroupConfig, checkNotNull(httpServer), checkNotNull(this.container), AssetPackHtmlProvider.INSTANCE)
        } ?: run {
            Log.error("Tab group config not set")
        }

        localNewsEditorPresenter?.listener = this

        // A controller built for an earlier view is released so that showNews builds one for this view.
        localNewsListViewController?.let {
            it.viewDidDisappear()
            it.onDestroyView()
        }
        localNewsListViewController = null
        // Drops the released controller's subscriptions, so its refresh and URL events no longer
        // reach this fragment.
        disposeBag.clear()

        rootView = binding.root
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()

        updateNewsFeedsNotifier.removeListener(this)

        httpServer?.stop()

        // A warning is logged when no controller was built, for example when only the editor was
        // ever shown.
        localNewsListViewController?.also {
            it.viewDidDisappear()
        } ?: Log.warn("missed n3k viewDidDisappear event - local")

        disposeBag.clear()
    }

    override fun onDestroyView() {
        // Clears the view references so that enable and disable calls after the view is gone are
        // skipped.
        this.container = null
        editButton = null
        title = null
        super.onDestroyView()
    }

    override fun onDetach() {
        requireContext().unregisterComponentCallbacks(this)
        super.onDetach()
    }

    override fun onTrimMemory(level: Int) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Posting defers the editor or list choice until after onViewCreated has returned.
        view.post {
            updateViews()
        }
    }

    // Called by UpdateNewsFeedsNotifier; the interactor's update then reports back through
    // onUpdateContent.
    override fun feedsUpdated() {
        interactor?.update()
    }

    /**
     * Listener callbacks ======================================================
     */

    override fun onCloseButtonClicked(refresh: Boolean) {
        // The shared flag is cleared first, so updateViews shows the list unless the saved id list
        // is empty, in which case the editor opens again.
        isEditorVisible = false
        updateViews(refresh)
    }

    /**
     * Local news feed interactor callbacks ====================================
     */

    /**
     * Interactor feed update success callback
     *
     * @param feed Local feed
     */
    override fun onUpdateContent(feed: NewsFeed) {
        // Example: saved ids ["a","c"] and tab identifiers a, b, c store tabs a and c under
        // tabGroupId; a missing manager stores an empty array.
        tabGroupId?.let { tabGroupId ->
            val newsFeedIds = localNewsFeedIdListManager.get()?.ids ?: arrayOf()
            val tabs = userProfile?.tabConfigurations?.filter {
                newsFeedIds.contains(it.identifier)
            } ?: emptyList()

            CurrentTabListHolder.getTabsConfiguration()[tabGroupId] = tabs.toTypedArray()
        }


        // The controller is only touched on the UI thread; with no activity attached, the feed is
        // dropped.
        activity?.runOnUiThread {
            localNewsListViewController?.onFeedUpdated(feed)
        }
    }

    /**
     * Interactor feed update failure callback.
     *
     * Local news feed ignores these
     *
     * @param error Failure reason
     */
    override fun onFailUpdatingContent(error: Exception) {
        // no-op
    }

    /**
     * Companion object ========================================================
     */

    companion object {

        /**
         * A companion field, so its value is shared by all instances and carries over to a
         * recreated fragment in the same process.
         */
        private var isEditorVisible: Boolean = false

        /*
        Bundle keys
         */
        private const val TAB_GROUP_NAME_KEY = "TAB_GROUP_NAME_KEY"

        /**
         * Create new instance of the fragment.
         *
         * @param tabGroupName Tab group name
         */
        fun create(tabGroupName: String): LocalNews3000Fragment {
            // The tab group name travels in the arguments bundle, which onCreate reads twice.
            val fragment = LocalNews3000Fragment()

            val args = Bundle()

            args.putString(TAB_GROUP_NAME_KEY, tabGroupName)
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Private methods =========================================================
     */

    private fun disableEditButton() {
        editButton?.apply {
            isEnabled = false
            // Light gray marks the button as disabled while the editor is open.
            setTextColor(Color.LTGRAY)
        }
    }

    private fun enableEditButton() {
        editButton?.apply {
            isEnabled = true
            // With no accent colour configured, the text keeps whatever colour it had before, such
            // as the gray set by disableEditButton.
            uiConfiguration?.colorsConfiguration?.colorAccent?.let {
                setTextColor(it.colorForCurrentTheme(context))
            }
        }
    }

    /*
    Local news views
     */

    private fun removeEditor() {
        // Runs at the start of every updateViews so that the choice below begins with no editor
        // open.
        localNewsEditorPresenter?.apply {
            dispose()
        }
    }

    private fun showEditor() {
        // Runs once the manager is available; an empty id list opens the empty-list screen, and
        // any other list opens the full editor.
        localNewsFeedIdListManager.get { localNewsFeedIdListManager ->
            disableEditButton()
            isEditorVisible = true
            localNewsEditorPresenter?.openEditorAt(
                if (localNewsFeedIdListManager.ids.isEmpty()) Screen.EMPTY_IDS_LIST else Screen.EDITOR
            )
        }
    }

    private fun showNews() {
        enableEditButton()

        // The controller is built once per view; later calls only re-enable the edit button.
        if (localNewsListViewController != null) {
            return
        }

        // Each early return leaves the controller null, so a later showNews call tries again.
        val activity = activity ?: return
        val tabGroupId = tabGroupId

        val newsFeedIds = localNewsFeedIdListManager.get()?.ids ?: return
        val userProfile = userProfile ?: return
        val tabsConfiguration = userProfile.tabConfigurations ?: return
        // Tab order decides, not id order: ids ["b","a"] with tabs [a, b] pick tab a.
        val tab = tabsConfiguration.asSequence().filter {
            newsFeedIds.contains(it.identifier)
        }
            .firstOrNull() ?: return
        val newsFeedConfig = tab.newsFeedConfig ?: return

        val root = rootView ?: return

        // Without a tab group id, the list's id falls back to "local" while its group id stays null.
        val controller = News3000ListController(
            activity = requireActivity(),
            userProfile = userProfile,
            feedConfiguration = newsFeedConfig,
            section = tabGroupConfig?.name ?: "",
            groupId = tabGroupId,
            id = tabGroupId ?: "local",
            view = root,
            feedUrl = newsFeedConfig.url,
            bannerAdViewProvider = null,
        )

        /* the article view may request a refresh of the local news feed */
        controller.requestFeedRefreshObservable.subscribeBy {
            interactor?.update()
        }
            .disposeIn(disposeBag)

        // Assigned before the first update is requested, so feed results arriving through
        // onUpdateContent find a controller.
        localNewsListViewController = controller

        // Starts in the refreshing state until the interactor's first feed reaches onFeedUpdated.
        controller.viewModel = ViewModel.newRefreshingViewModel(null)
        controller.viewDidAppear()

        this.interactor?.update()

        controller.externalUrlOpenObservable.subscribeBy { url ->
            context?.let { CommonIntentLauncher.openUrlInExternalBrowser(url.toString(), it) }
        }
            .disposeIn(disposeBag)
    }

    private fun updateViews(refresh: Boolean = false) {
        // The manager is fetched through a callback, so the editor or list choice may happen after
        // this method returns.
        localNewsFeedIdListManager.get { localNewsFeedIdListManager ->
            removeEditor()

            // The open-editor flag takes priority; otherwise an empty id list forces the editor,
            // and only a non-empty list shows news.
            if (isEditorVisible) {
                showEditor()
            } else if (localNewsFeedIdListManager.ids.isEmpty()) {
                showEditor()
            } else {
                showNews()
            }
        }

        // Runs right away, outside the callback above, so it acts on the controller as it exists
        // at this moment.
        if (refresh) {
            /* refresh local news knowing that the feed list has changed */
            interactor?.update()
            // Resets the list to refreshing and scrolls to the top while the interactor fetches
            // the changed feed list.
            localNewsListViewController?.viewModel = ViewModel.newRefreshingViewModel(null)
            localNewsListViewController?.scrollToTop()
        }
    }
}
