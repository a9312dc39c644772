package fi.selbenix.maggio.library.news

import android.app.Activity
import fi.selbenix.common.Log
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.news.remote.NewsRemoteArticlePresenter
import fi.selbenix.maggio.library.ui.NavigationSource

/**
 * Opens local and remote articles based on [NewsArticle.publisherId] and optional other data given.
 *
 * Looks up a local article through [PushNewsArticleProvider] and shows
 * [NewsArticleFragment] with it, or if it's not found
 * [NewsRemoteArticlePresenter.presentArticleWithId] is called.
 */
class NewsArticleOpener(
    private val newsArticleProvider: PushNewsArticleProvider,
    private val userProfile: UserProfile,
    private val activity: Activity,
    private val remoteArticlesPresenter: NewsRemoteArticlePresenter?
) {
    /**
     * Returns null when there is no app config, when no tab's feed URL matches, or when no tab
     * group contains the matching tab.
     */
    private fun groupIdForFeedUrl(feedConfigUrl: String?): String? {
        val appConfig = userProfile.appConfig ?: return null
        if (null == appConfig.tabGroups) {
            // Without tab groups the library group id is used
            return "_richie_library_"
        }

        val feedConfig = appConfig.tabConfigurations?.firstOrNull { it.newsFeedConfig?.url == feedConfigUrl }
        return feedConfig?.let { fc ->
            appConfig.tabGroups?.firstOrNull { it.hasTabId(fc.identifier) }
        }?.name
    }

    /**
     * Opens an article identified by [id].
     * If no local article is found and a remote presenter exists, the remote presenter is used instead.
     *
     * @param id Unique and opaque ID for an article.
     * @param groupId If known, the group id of the feed; otherwise it is looked up from the feed config url.
     * @param navigationSource Object describing where the opening event comes from.
     * @param completion Invoked with the result of opening the article.
     */
    fun openArticleId(
        id: String,
        groupId: String?,
        navigationSource: NavigationSource,
        forceSingleArticle: Boolean,
        updateFrontTab: Boolean,
        completion: ((Boolean) -> Unit)?
    ) {
        newsArticleProvider.findArticleForPublisherItemId(id) { article, feedConfig ->
            when {
                // A missing article goes to the remote presenter only if one exists. Without a
                // presenter, it falls through to the warning branch below.
                article == null && remoteArticlesPresenter != null -> {
                    remoteArticlesPresenter.presentArticleWithId(
                        id,
                        activity,
                        navigationSource,
                        updateFrontTab,
                        userProfile,
                        completion
                    )
                }
                // The completion is invoked with false on this path.
                article == null || feedConfig == null -> {
                    Log.warn("Did not get required information for showing article.")
                    completion?.invoke(false)
                }
                else -> {
                    // A group ID passed by the caller takes precedence over the lookup from the
                    // feed config.
                    val resolvedGroupId = groupId ?: groupIdForFeedUrl(feedConfig.url)
                    RichieErrorReporting.addBreadcrumb("Opening article from id, origin is push notification, link or universal link")
                    // A missing group ID is only reported. The article is still opened with a null
                    // group ID.
                    if (resolvedGroupId == null) {
                        RichieErrorReporting.sendErrorReport(
                            "Article was found among our local articles but we don't have a group id for it.",
                            "Extra info",
                            mapOf(
                                "ARTICLE_UUID" to article.uuid(),
                                "PUBLISHER_UUID" to article.publisherId,
                                "SECTION_URL" to article.sourceFeedUrl,
                                "FEED_CONFIG_URL" to feedConfig.url
                            )
                        )
                    }
                    val opened = NewsArticleFragment.pushNewsArticleFragment(
                        activity,
                        userProfile,
                        feedConfig.articlesDisplayConfiguration,
                        navigationSource,
                        article,
                        resolvedGroupId,
                        forceSingleArticle,
                        updateFrontTab,
                        true
                    )
                    completion?.invoke(opened)
                }
            }
        }
    }

    /**
     * Opens a [NewsArticle] directly if it's not contentless.
     * If the article is contentless uses the presenter, if any, to resolve the full article.
     *
     * @param completion Tells if the opening was successful.
     */
    fun openRemoteArticle(
        article: NewsArticle,
        navigationSource: NavigationSource,
        completion: ((articleOpened: Boolean) -> Unit)
    ) {
        // A contentless article with no remote presenter opens nothing, and the completion is
        // called with false.
        if (article.isContentless()) {
            if (remoteArticlesPresenter == null) completion(false)
            remoteArticlesPresenter?.presentArticleWithId(
                article.publisherId,
                activity,
                navigationSource,
                false,
                userProfile,
                completion
            )
        } else {
            // This is null when there is no remote presenter; the fragment is then pushed without
            // a display configuration.
            val displayConfig = remoteArticlesPresenter?.config?.singleArticleDisplayConfiguration

            val opened = NewsArticleFragment.pushNewsArticleFragmentForRemoteArticle(
                activity,
                article,
                displayConfig,
                navigationSource,
                false,
                userProfile
            )

            completion(opened)
        }
    }
}
