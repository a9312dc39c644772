@file:JvmName("UIUtilsKt")

package fi.selbenix.maggio.library.util

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsetsController
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import fi.selbenix.common.utils.ColorUtils
import fi.selbenix.maggio.library.UserProfile

/**
 * A helper method to set all Toolbars to have the same behavior regarding scrolling
 */
fun ViewGroup?.enableHideBarOnScroll(
    enabled: Boolean,
    fastScrollEnabled: Boolean = false
) {
    if (this == null) {
        return
    }

    val layoutParams = this.layoutParams as? AppBarLayout.LayoutParams
    if (layoutParams != null) {
        val flags = if (enabled) {
            AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or
                    (if (fastScrollEnabled) AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP else 0)
        } else 0
        // When disabled, all flags are cleared so the bar stays fixed. Snap is only added
        // alongside scroll and enter-always.
        layoutParams.scrollFlags = flags
        this.layoutParams = layoutParams
    }
}

/**
 * Smoothly scrolls the RecyclerView back to its first item.
 */
fun RecyclerView?.scrollRecyclerViewToTop() {
    this ?: return
    // When far down the list, jump to a few screens from the top first and let the
    // smooth scroll animate only the remaining distance
    val position = getChildLayoutPosition(this.getChildAt(0))
    // The cap is three times the number of laid-out children. With 10 children and the first at
    // position 200, the list jumps to 30 and animates only those 30 rows.
    val maxScrollCap = this.childCount * 3
    if (position > maxScrollCap) {
        scrollToPosition(maxScrollCap)
    }

    // Smoothly scroll to the top
    val linearSmoothScroller = object : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference(): Int {
            // Aligns item 0 with the top edge of the list instead of just bringing it into view.
            return SNAP_TO_START
        }
    }
    linearSmoothScroller.targetPosition = 0
    this.layoutManager?.startSmoothScroll(linearSmoothScroller)
}

/**
 * Scrolls the RecyclerView back to the top by jumping close to it and then
 * smooth scrolling upwards by a large distance.
 */
fun RecyclerView?.scrollRecyclerViewToTopWithCollapsibleSections() {
    this ?: return

    // When far down the list, jump to a few screens from the top first and let the
    // smooth scroll animate only the remaining distance
    val position = getChildLayoutPosition(this.getChildAt(0))
    val maxScrollCap = this.childCount * 3
    if (position > maxScrollCap) {
        scrollToPosition(maxScrollCap)
    }

    // Smoothly scroll to the top
    this.smoothScrollBy(0, -10000)
}

fun Window.setStatusBarColorFromAppconfig(userProfile: UserProfile) {
    // Fallback order is top bar background, then tab bar background, then primary dark.
    val statusBarColor = (userProfile.appConfig?.topBarConfig?.backgroundColor
        ?: userProfile.uIConfiguration.colorsConfiguration.colorTabBarBackground
        ?: userProfile.uIConfiguration.colorsConfiguration.colorPrimaryDark)
        .colorForCurrentTheme(context)

    setStatusBarColor(statusBarColor)

    val perceivedBrightness = ColorUtils.perceivedBrightness(statusBarColor)
    // Above 0.8 the bar counts as bright and gets dark icons.
    val shouldSetLightFlag = perceivedBrightness > 0.8

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // The mask limits the change to the light-status-bar bit, so other appearance bits are
        // kept.
        decorView.windowInsetsController?.setSystemBarsAppearance(
            if (shouldSetLightFlag) WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS else 0,
            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        )
    } else {
        // Use dark status bar text on bright status bar colors
        val statusBarTextColor = if (shouldSetLightFlag) {
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            0
        }
        // This replaces the whole systemUiVisibility value and clears any other flags set on the
        // decor view.
        decorView.systemUiVisibility = statusBarTextColor
    }
}

/** The helpers above by name, in the static form that their callers use. */
object UIUtils {
    @JvmStatic
    @JvmOverloads
    fun enableHideBarOnScroll(view: ViewGroup?, enabled: Boolean, fastScrollEnabled: Boolean = false) =
        view.enableHideBarOnScroll(enabled, fastScrollEnabled)

    @JvmStatic
    fun scrollRecyclerViewToTop(view: RecyclerView?) = view.scrollRecyclerViewToTop()

    @JvmStatic
    fun scrollRecyclerViewToTopWithCollapsibleSections(view: RecyclerView?) = view.scrollRecyclerViewToTopWithCollapsibleSections()

    @JvmStatic
    fun setStatusBarColorFromAppconfig(window: Window, userProfile: UserProfile) = window.setStatusBarColorFromAppconfig(userProfile)
}
