/*
 * Hosts one tab's navigation stack in a child fragment manager inside its own layout. create
 * stores the root fragment and tab id; onCreateView places that root without a back stack entry,
 * and each later replaceFragment call pushes an entry. The first pushed commit id is kept as
 * rootId so popToRoot can pop back to the root. Back presses and visibility changes are passed
 * down to child fragments.
 */
package fi.selbenix.common.ui.tabbar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.viewmodel.CreationExtras
import fi.selbenix.common.Assertions
import fi.selbenix.common.R

public open class TabFragment : Fragment(), TabVisibility {
  /**
   * The root fragment is not stored in arguments, so after recreation it is null and onCreateView
   * adds no child.
   */
  private var fragment: Fragment? = null
  public var tabId: Int? = null
    private set
  private var rootId: Int? = null

  override fun getDefaultViewModelCreationExtras(): CreationExtras = CreationExtras.Empty

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Null when there are no arguments.
    tabId = arguments?.getInt("tab")
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    inflater.inflate(R.layout.richie_tab_fragment, container, false).apply {
      fragment?.let {
        // Added without a back stack entry, so back stack pops never remove the root.
        replaceFragment(it, false)
      }
      return this
    }
  }

  override fun onDestroy() {
    fragment = null
    super.onDestroy()
  }

  public fun onBackPressed(): Boolean {
    // Nested visible tab fragments get the back press first.
    if (handleBackPressed(childFragmentManager)) {
      return true
    } else if (userVisibleHint && childFragmentManager.backStackEntryCount > 0) {
      childFragmentManager.popBackStack()
      return true
    }
    return false
  }

  public override fun onTabVisibilityChanged(visible: Boolean) {
    Assertions.assertMainThread()

    val childFragment = try {
      childFragmentManager.fragments.firstOrNull()
    } catch (e: Exception) {
      fragment
    }
    if (childFragment is TabVisibility) {
      childFragment.onTabVisibilityChanged(visible)
    }
    if (visible && childFragment != null) childFragment.onResume()
  }

  public fun popToRoot() {
    Assertions.assertMainThread()
    if (rootId != null) {
      // Popping the first pushed entry inclusively removes every pushed entry and leaves the root.
      childFragmentManager.popBackStackImmediate(rootId!!, FragmentManager.POP_BACK_STACK_INCLUSIVE)
      rootId = null
    }
  }

  public fun replaceFragment(fragment: Fragment, addToBackStack: Boolean) {
    Assertions.assertMainThread()
    val transaction = childFragmentManager
      .beginTransaction()
      .replace(
          R.id.tab_fragment_container, fragment, null
        )
    if (addToBackStack) transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null)
    val commitId = transaction.commit()
    // A commit outside the back stack returns a negative id, so only the first pushed entry is
    // kept.
    if (rootId == null && commitId >= 0) {
      rootId = commitId
    }
  }

  companion object {
    fun create(fragment: Fragment, tab: ITab): TabFragment {
      return TabFragment().apply {
        this.fragment = fragment
        arguments = Bundle().apply {
          putInt("tab", tab.id)
        }
      }
    }

    public fun handleBackPressed(fragmentManager: FragmentManager): Boolean {
      Assertions.assertMainThread()

      // Back presses are ignored while the library is not visible.
      if (!LibraryVisibilityTracker.isLibraryVisible()) {
        return false
      }

      fragmentManager.fragments.forEach { fragment ->
        if (fragment != null && fragment.isVisible && fragment is TabFragment) {
          if (fragment.onBackPressed()) return true
        }
      }

      return false
    }
  }
}
