/*
 * Turns an incoming URL into one app action and reports the outcome both as a return value and
 * through a completion callback. tryToOpenUniversalLink first matches the URL against
 * purchase-flow callbacks for subscribe, sign in and register. Only if none of those matches does
 * it pass the URL to the parser and dispatch on the result type. The result is routed to the
 * section, edition, asset or article handlers given to the constructor. Every branch except the
 * article one calls completion(true) before returning. The article branch instead forwards the
 * success value reported by the article opener.
 */
package fi.selbenix.maggio.library.util

import android.app.Activity
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.news.NewsArticleOpener
import fi.selbenix.maggio.library.news.PushNewsArticleProvider
import fi.selbenix.maggio.library.news.paywall.PurchaseFlowWebViewCallbacks
import fi.selbenix.maggio.library.news.remote.NewsRemoteArticlePresenter
import fi.selbenix.maggio.library.notifications.EditionBookmarkOpener
import fi.selbenix.maggio.library.ui.NavigationSource

internal class UniversalLinkOpener(
    universalLinkParserJs: String,
    private val activity: Activity,
    private val newsArticleProvider: PushNewsArticleProvider?,
    private val userProfile: UserProfile,
    private val sectionIdFound: (String) -> Unit,
    private val sectionUrlFound: (UniversalLinkParserResult.SectionFrontUrl) -> Unit,
    private val signIn: (Map<String, String>) -> Unit,
    private val registerNewUser: (Map<String, String>) -> Unit,
    private val purchaseFlow: (Map<String, String>) -> Unit,
    private val sectionAsset: (String) -> Unit,
    private val remoteArticlesPresenter: NewsRemoteArticlePresenter?
) {
    /**
     * The parser is built once per opener from universalLinkParserJs, and invalidate does nothing
     * but forward to it.
     */
    private val universalLinkParser: UniversalLinkParser = UniversalLinkParser(universalLinkParserJs)
    private val issueBookmarkOpener = EditionBookmarkOpener()

    fun invalidate() {
        universalLinkParser.invalidate()
    }

    fun tryToOpenUniversalLink(url: String, navigationSource: NavigationSource, completion: (succeeded: Boolean) -> Unit): UniversalLinkAction {
        // Purchase-flow callbacks take priority over parsing. On a match, the handler and
        // completion(true) run inside also, and only then is the action returned.
        when (val callback = PurchaseFlowWebViewCallbacks.onCallback(url)) {
            is PurchaseFlowWebViewCallbacks.Callback.Subscribe -> return UniversalLinkAction.PURCHASE_FLOW.also {
                purchaseFlow(callback.params)
                completion(true)
            }
            is PurchaseFlowWebViewCallbacks.Callback.SignIn -> return UniversalLinkAction.SIGN_IN.also {
                signIn(callback.params)
                completion(true)
            }
            is PurchaseFlowWebViewCallbacks.Callback.Register -> return UniversalLinkAction.REGISTER_USER.also {
                registerNewUser(callback.params)
                completion(true)
            }
            else -> Unit
        }

        when (val parsedUrl = universalLinkParser.parse(url)) {
            is UniversalLinkParserResult.Article -> return newsArticleProvider?.let {
                NewsArticleOpener(
                    newsArticleProvider = it,
                    userProfile = userProfile,
                    activity = activity,
                    remoteArticlesPresenter = remoteArticlesPresenter
                ).openArticleId(parsedUrl.id, null, navigationSource, false, true) { success ->
                    completion(success)
                }
                UniversalLinkAction.ARTICLE_PRESENTED
            }
            ?: run {
                completion(true)
                UniversalLinkAction.NOT_HANDLED
            }

            is UniversalLinkParserResult.SectionFront -> return UniversalLinkAction.SECTION_NAVIGATION.also {
                sectionIdFound(parsedUrl.tabId)
                completion(true)
            }

            is UniversalLinkParserResult.SectionFrontUrl -> return UniversalLinkAction.SECTION_NAVIGATION.also {
                sectionUrlFound(parsedUrl)
                completion(true)
            }

            is UniversalLinkParserResult.Edition -> return UniversalLinkAction.EDITION_PRESENTED.also {
                // The edition is opened with the parsed page through the EditionBookmarkOpener
                // held by this opener.
                issueBookmarkOpener.openIssue(parsedUrl.id, parsedUrl.page)
                completion(true)
            }

            is UniversalLinkParserResult.SectionAsset -> return UniversalLinkAction.SECTION_NAVIGATION.also {
                sectionAsset(parsedUrl.name)
                completion(true)
            }

            is UniversalLinkParserResult.None -> {
                completion(true)
                return UniversalLinkAction.NOT_HANDLED
            }
        }
    }
}
