package fi.selbenix.common.utils

import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object CompatUtils {
    fun getDrawableCompat(resources: Resources, id: Int): Drawable? = ResourcesCompat.getDrawable(resources, id, null)

    /** The fragment's child fragment manager, or null while it is not added. */
    fun getCompatFragmentManager(fragment: Fragment): FragmentManager? =
        if (fragment.isAdded) fragment.childFragmentManager else null
}
