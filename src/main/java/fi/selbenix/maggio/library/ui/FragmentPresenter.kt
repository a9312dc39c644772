/*
 * Places fragments and standalone views into one container view through a single fragment manager.
 * Fragments are replaced or added over one another with back-stack entries, swapped in without an
 * entry, or removed at once with a one-shot close callback. A back-stack listener tells visible
 * TabVisibility fragments that their tab is visible again once the stack empties. Views from the
 * CmpPresentationHelper side are attached straight to the container at full size, and after
 * invalidate every fragment method does nothing.
 */
package fi.selbenix.maggio.library.ui

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import fi.selbenix.common.Assertions
import fi.selbenix.common.privacypolicy.CmpPresentationHelper
import fi.selbenix.common.ui.tabbar.TabVisibility
import fi.selbenix.maggio.library.standalone.R

class FragmentPresenter(
    private val containerViewId: Int,
    private val containerView: ViewGroup,
    fragmentManager: FragmentManager
) : CmpPresentationHelper {

    /**
     * Set to null by invalidate, after which each fragment method skips its work.
     */
    private var fragmentManager: FragmentManager? = fragmentManager
    var closeCallback: (() -> Unit)? = null

    // When the back stack becomes empty, the visible fragments are told that their tab is visible again.
    private val onBackStackChangedListener = FragmentManager.OnBackStackChangedListener {
        fragmentManager.backStackEntryCount.takeIf { it == 0 }
            ?.let { fragmentManager.fragments.filter { it.isVisible } }?.filterIsInstance<TabVisibility>()?.forEach { it.onTabVisibilityChanged(true) }
    }

    init {
        fragmentManager.addOnBackStackChangedListener(onBackStackChangedListener)
    }

    fun presentFragment(fragment: Fragment, tag: String) {
        Assertions.assertMainThread()

        fragmentManager?.let {
            it.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(containerViewId, fragment, tag)
                .addToBackStack(tag)
                .commit()
        }
    }

    /**
     * Adds on top instead of replacing, so the fragment underneath stays in the container and
     * popping the back stack reverses only this add.
     */
    fun pushFragment(fragment: Fragment, tag: String) {
        Assertions.assertMainThread()

        fragmentManager?.let {
            it.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .setCustomAnimations(
                    R.anim.m_slide_fade_in_up, R.anim.m_fade_out,
                    R.anim.m_fade_in, R.anim.m_slide_out_down
                )
                .add(containerViewId, fragment, tag)
                .addToBackStack(tag)
                .commit()
        }
    }

    fun popFragment() {
        Assertions.assertMainThread()

        fragmentManager?.popBackStack()
    }

    /**
     * No back-stack entry is recorded, so popping cannot bring back the replaced fragment.
     */
    fun presentModalFragment(fragment: Fragment, tag: String) {
        Assertions.assertMainThread()

        fragmentManager?.let {
            it.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(containerViewId, fragment, tag)
                .commit()
        }
    }

    fun closeFragment(fragment: Fragment) {
        Assertions.assertMainThread()

        // commitNow finishes the removal before the callback runs; with no manager the method
        // returns without calling or clearing the callback.
        fragmentManager?.let {
            it.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .remove(fragment)
                .commitNow()
        } ?: return

        closeCallback?.invoke()
        // Cleared so that a callback fires for only one close.
        closeCallback = null
    }

    fun invalidate() {
        fragmentManager?.removeOnBackStackChangedListener(onBackStackChangedListener)

        fragmentManager = null
    }

    // CmpPresentationHelper

    override fun showView(view: View) {
        Assertions.assertMainThread()

        // A view that already has a parent, even in another container, is left where it is.
        if (view.parent == null) {
            view.layoutParams = ViewGroup.LayoutParams(0, 0)
            view.layoutParams?.run {
                height = ViewGroup.LayoutParams.MATCH_PARENT
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            view.bringToFront()
            view.requestLayout()
            containerView.addView(view)
        }
    }

    override fun removeView(view: View) {
        Assertions.assertMainThread()

        if (view.parent != null) {
            containerView.removeView(view)
        }
    }

    /**
     * Counts every child, so views added by showView count as well as fragment views.
     */
    fun isPresentingFragment() = containerView.childCount > 0
}
