/*
 * Keeps a stack of library screens, each a tab or a support id, and rebuilds the host view from
 * its top whenever the stack changes. showLibraryInView must come first, storing the container and
 * action bar provider and resetting the stack to the initial tab; before it and after
 * onDestroyView, showScreen draws nothing. Each rebuild drops the previous screen's subscriptions
 * and wires the shared AudioPlayerGateway to the new bar's miniplayer.
 */
package fi.selbenix.booklibraryui

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import fi.selbenix.rxjava.disposables.CompositeDisposable

/**
 * The book library: shows its screens in a host view under the host's action bar. Screens are
 * kept as a stack whose bottom is the initial tab; back pops to the screen below.
 */
class BookLibraryController {
    val audioPlayerGateway: AudioPlayerGateway = AudioPlayerGateway()

    /**
     * Exactly one of tab and supportId is set: the initial tab has no supportId, and a support
     * screen has no tab.
     */
    private class Screen(val tab: Tab?, val supportId: String?)

    private val screens = mutableListOf<Screen>()
    private var containerView: ViewGroup? = null
    private var actionBarProvider: ActionBarProvider? = null
    private val disposables = CompositeDisposable()
    var isLibraryVisible = false
        private set

    fun showLibraryInView(
        activity: Activity,
        containerView: ViewGroup,
        fragmentManager: FragmentManager,
        tabs: List<Tab>,
        initialTab: Tab,
        actionBarProvider: ActionBarProvider,
    ) {
        this.containerView = containerView
        this.actionBarProvider = actionBarProvider
        screens.clear()
        screens.add(Screen(initialTab, null))
        showScreen()
    }

    /** Shows a support screen (e.g. downloads) over the current one. */
    fun showSupportScreen(supportId: String) {
        screens.add(Screen(null, supportId))
        showScreen()
    }

    fun handleBackPressed(): Boolean {
        // False leaves back to the host when nothing is shown, the library is hidden or only the
        // bottom screen is left; with screens FEATURED then downloads, back removes downloads and
        // redraws FEATURED.
        if (containerView == null || !isLibraryVisible || screens.size <= 1) return false
        screens.removeAt(screens.lastIndex)
        showScreen()
        return true
    }

    fun setLibraryVisible(isVisible: Boolean) {
        isLibraryVisible = isVisible
    }

    fun onDestroyView(activity: Activity) {
        disposables.clear()
        containerView?.removeAllViews()
        containerView = null
        actionBarProvider = null
        screens.clear()
    }

    private fun showScreen() {
        val containerView = containerView ?: return
        val screen = screens.lastOrNull() ?: return
        val context = containerView.context
        // Clearing first stops the replaced screen's miniplayer from getting further states.
        disposables.clear()
        containerView.removeAllViews()

        val page = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val actionBarContainer = FrameLayout(context)
        val actionBar = FrameLayout(context)
        actionBarContainer.addView(actionBar)
        page.addView(actionBarContainer, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val content = TextView(context).apply {
            gravity = Gravity.CENTER
            // A support screen has no tab, so its content shows the support id instead.
            text = screen.tab?.title ?: screen.supportId
        }
        page.addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        containerView.addView(page, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        // The provider may return null, giving no bar subscription, or a Single whose null
        // contents mean no miniplayer; both subscriptions go into disposables, so the next
        // showScreen or onDestroyView cancels them.
        actionBarProvider?.actionBar(screen.tab?.navigationId, screen.supportId, actionBarContainer, actionBar)
            ?.subscribe({ extra ->
                extra?.miniplayer?.root?.let { miniplayer ->
                    // Hidden before the subscription, whose first state shows it when a book plays.
                    miniplayer.visibility = View.GONE
                    audioPlayerGateway.state.subscribe { state ->
                        MiniplayerController(extra.miniplayer).onPlaybackStateChanged(state)
                    }.let { disposables.add(it) }
                }
            }, {})
            ?.let { disposables.add(it) }
    }
}
