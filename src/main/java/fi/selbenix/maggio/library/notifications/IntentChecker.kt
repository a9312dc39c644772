/*
 * Routes an incoming Intent to the first opener that claims it and records a push-notification tap
 * for analytics when the intent came from a notification. checkIntent builds all openers fresh on
 * each call, reads the intent-source extra once, then tries each opener's check method in turn, so
 * a later opener never sees an intent an earlier one accepted. The fallback hands the extras to
 * NotificationsManager, which alone decides whether a tap is recorded.
 */
package fi.selbenix.maggio.library.notifications

import android.app.Activity
import android.content.Intent
import android.os.Build
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.analytics.userDidTapAPushNotification
import fi.selbenix.maggio.library.news.NewsArticleOpener
import fi.selbenix.maggio.library.news.PushNewsArticleProvider
import fi.selbenix.maggio.library.news.remote.NewsRemoteArticlePresenter
import fi.selbenix.maggio.library.ui.IntentSource
import fi.selbenix.maggio.library.util.UniversalLinkParserResult

/**
 * Sends an intent to exactly one target, checked in fixed order: news article, issue bookmark,
 * tab, section URL, external URL, section asset, then the raw notification payload. Made within
 * the module, as the link parser's result is internal.
 */
public class IntentChecker internal constructor(
    private val activity: Activity,
    private val newsArticleProvider: PushNewsArticleProvider?,
    private val userProfile: UserProfile,
    private val notificationManager: NotificationsManager?,
    private val showTab: (tabId: String) -> Unit,
    private val openSectionUrl: (sectionUrl: UniversalLinkParserResult.SectionFrontUrl) -> Unit,
    private val remoteArticlesPresenter: NewsRemoteArticlePresenter?,
    private val openSectionAsset: (sectionAssetId: String) -> Unit,
) {
    public fun checkIntent(intent: Intent) {
        var newsArticleOpener: IntentArticleOpener? = null

        // Without a news provider there is no article opener, and article intents fall through to
        // the later checks.
        newsArticleProvider?.let {
            val articleOpener =
                NewsArticleOpener(
                    it,
                    userProfile,
                    activity,
                    remoteArticlesPresenter,
                )
            newsArticleOpener = IntentArticleOpener(activity, articleOpener)
        }

        // Null when the extra is missing or not an IntentSource; API 33 and up use the typed
        // getter, older versions the deprecated one with a safe cast.
        val intentSource: IntentSource? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("intent-source", IntentSource::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra("intent-source") as? IntentSource
            }

        val issueBookmarkOpener = IntentIssueBookmarkOpener()
        val tabOpener = IntentTabOpener(showTab)
        val sectionUrlOpener = IntentSectionUrlOpener(openSectionUrl)
        val externalUrlOpener = IntentUrlOpener(activity)
        val sectionAssetOpener = IntentSectionAssetOpener(openSectionAsset)

        // The !! is needed because newsArticleOpener is a local var reassigned inside a lambda,
        // which rules out a smart cast.
        if (newsArticleOpener != null && newsArticleOpener!!.checkArticleFromIntent(intent)) {
            newsArticleOpener!!.openArticleFromIntent(
                intent,
                {
                    if (intentSource == IntentSource.NOTIFICATION) {
                        userDidTapAPushNotification(null)
                    }
                },
            )
        } else if (issueBookmarkOpener.checkIssueBookmarkFromIntent(intent)) {
            issueBookmarkOpener.openIssueFromIntent(intent)
            if (intentSource == IntentSource.NOTIFICATION) {
                userDidTapAPushNotification(null)
            }
        } else if (tabOpener.checkTabIdFromIntent(intent)) {
            tabOpener.openTabFromIntent(intent)
            if (intentSource == IntentSource.NOTIFICATION) {
                userDidTapAPushNotification(null)
            }
        } else if (sectionUrlOpener.checkSectionUrlFromIntent(intent)) {
            sectionUrlOpener.openSectionUrlFromIntent(intent)
            if (intentSource == IntentSource.NOTIFICATION) {
                userDidTapAPushNotification(null)
            }
        } else if (externalUrlOpener.intentContainsExternalUrl(intent)) {
            externalUrlOpener.openExternalUrlFromIntent(intent)
            if (intentSource == IntentSource.NOTIFICATION) {
                userDidTapAPushNotification(null)
            }
        } else if (sectionAssetOpener.intentContainsSectionAsset(intent)) {
            sectionAssetOpener.openSectionAsset(intent)
            if (intentSource == IntentSource.NOTIFICATION) {
                userDidTapAPushNotification(null)
            }
        } else {
            // Without a NotificationsManager the intent is dropped; an intent without extras also
            // returns here.
            notificationManager?.let {
                val bundle = intent.extras ?: return
                it.processMessage(bundle)
                // Here the tap is recorded from the bundle alone, without checking intentSource.
                if (it.checkNotificationFromBundle(bundle)) {
                    userDidTapAPushNotification(null)
                }
            }
        }
    }
}
