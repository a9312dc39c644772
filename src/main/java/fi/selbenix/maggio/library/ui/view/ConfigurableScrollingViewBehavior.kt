/*
 * Extends the app-bar scrolling behavior so that an optional block receives the AppBarLayout
 * whenever it changes, before the standard repositioning of the dependent child runs.
 */
package fi.selbenix.maggio.library.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout

class ConfigurableScrollingViewBehavior(
    context: Context,
    attrs: AttributeSet? = null,
    private val viewToConfigure: View? = null,
    private val hideBarOnScrollBehaviorBlock: ((View) -> Unit)? = null
) : AppBarLayout.ScrollingViewBehavior(context, attrs) {

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        val isDependentOn = dependency is AppBarLayout
        // True only when a target view was given and this child is a different view, and in that
        // case the block is skipped.
        val viewNeedsConfiguring = viewToConfigure != null && child != viewToConfigure

        if (isDependentOn && !viewNeedsConfiguring) {
            hideBarOnScrollBehaviorBlock?.invoke(dependency)
            super.onDependentViewChanged(parent, child, dependency)
        } else {
            super.onDependentViewChanged(parent, child, dependency)
        }

        // Reports no change to the child's size or position, whatever the superclass returned.
        return false
    }
}
