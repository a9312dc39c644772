package fi.selbenix.maggio.library.ui

import android.view.ViewGroup
import fi.selbenix.booklibraryui.databinding.BooklibraryuiMiniplayerBinding
import java.util.WeakHashMap

/** The miniplayer inflated into each top bar's container, so that it is inflated once. */
object BindingCacheHolder {
    val miniplayerCache: MutableMap<ViewGroup, BooklibraryuiMiniplayerBinding> = WeakHashMap()
}
