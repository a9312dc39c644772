package fi.selbenix.common.webview

import kotlinx.coroutines.flow.Flow

/** A web view that tells whether an outer pager may scroll horizontally (the page is at its edge). */
interface HorizontalScrollObserver {
    val allowHorizontalScroll: Flow<Boolean>
}
