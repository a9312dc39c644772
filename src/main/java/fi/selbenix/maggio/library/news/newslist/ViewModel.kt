package fi.selbenix.maggio.library.news.newslist

import fi.selbenix.maggio.library.news.NewsFeed

/**
 * What a news list shows: the loading-failed text, the progress indicator, the pull-to-refresh
 * spinner, and the feed once loaded.
 */
data class ViewModel(
    val isLoadingFailedViewVisible: Boolean,
    val isProgressBarVisible: Boolean,
    val isRefreshing: Boolean,
    val feed: NewsFeed?,
) {
    companion object {
        fun newLoadingViewModel() = ViewModel(false, true, false, null)

        fun newLoadingFailedViewModel() = ViewModel(true, false, false, null)

        fun newLoadedViewModel(feed: NewsFeed?) = ViewModel(false, false, false, feed)

        fun newRefreshingViewModel(feed: NewsFeed?) = ViewModel(false, false, true, feed)
    }
}
