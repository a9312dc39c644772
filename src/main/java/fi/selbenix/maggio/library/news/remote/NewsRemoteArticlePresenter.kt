package fi.selbenix.maggio.library.news.remote

import android.app.Activity
import fi.selbenix.common.Scopes
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.news.NewsArticleFragment
import fi.selbenix.maggio.library.news.RemoteArticlesConfig
import fi.selbenix.maggio.library.ui.NavigationSource

/**
 * A presenter for a single remote article. Downloads the article and displays it out to the user.
 */
public class NewsRemoteArticlePresenter(public val config: RemoteArticlesConfig) {
    /**
     * Attempts to get a single remote article with the specified [articleId] and displays it in [activity].
     *
     * @param activity activity that will be used to push the [NewsArticleFragment].
     * @param navigationSource source from which the navigation occurred.
     * @param updateFrontTab Boolean indicating if the Front tab should be updated.
     * @param userProfile The current user profile.
     * @param completion optional completion callback that will return true if the article is presented successfully.
     */
    public fun presentArticleWithId(
        articleId: String,
        activity: Activity,
        navigationSource: NavigationSource,
        updateFrontTab: Boolean,
        userProfile: UserProfile,
        completion: ((Boolean) -> Unit)?
    ) {
        // Requires Provider.urlAsyncFactory to be set; otherwise this throws here, before anything
        // is launched, and completion is not called.
        val downloader = NewsArticleDownloader(
            baseUrl = config.remoteArticlesDownloadBaseUrl,
            urlAsyncFactory = Provider.urlAsyncFactory.get()!!
        )

        // The fragment push and the completion callback both run inside Scopes.main.
        Scopes.main.launchWithOuterScope {
            // Any throwable from the download or parse, including the "No article data downloaded"
            // exception, ends up in onFailure instead of escaping the coroutine.
            runCatching { downloader.downloadArticle(articleId) }
                .onSuccess { article ->
                    val success = NewsArticleFragment.pushNewsArticleFragmentForRemoteArticle(
                        activity,
                        article,
                        config.singleArticleDisplayConfiguration,
                        navigationSource,
                        updateFrontTab,
                        userProfile,
                    )
                    // A successful download can still report false if the fragment could not be
                    // pushed.
                    completion?.invoke(success)
                }
                .onFailure {
                    // The error itself is dropped; callers only learn that presenting failed.
                    completion?.invoke(false)
                }
        }
    }
}
