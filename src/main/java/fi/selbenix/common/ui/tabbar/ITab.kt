/*
 * Defines a tab-bar entry: its fragment, an integer id, and a title and icon given as resource ids
 * or as a loaded string and drawable.
 */
package fi.selbenix.common.ui.tabbar

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

interface ITab {

    fun fragment(): Fragment
    val id: Int
    /**
     * May be null, unlike localInfo, which is always required.
     */
    val identifierInfo: IdentifierInfo?
    val localInfo: LocalInfo

    data class IdentifierInfo(@StringRes val titleId: Int, @DrawableRes val iconId: Int)
    data class LocalInfo(val title: String, val icon: Drawable)
}
