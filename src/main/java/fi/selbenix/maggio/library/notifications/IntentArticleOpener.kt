/*
 * Reads the publisher item id extra from an intent: checkArticleFromIntent reports whether it is
 * present, and openArticleFromIntent passes it to the article opener with push notification as the
 * navigation source.
 */
package fi.selbenix.maggio.library.notifications

import android.app.Activity
import android.content.Intent
import fi.selbenix.common.notifications.NotificationAlertPresenter
import fi.selbenix.maggio.library.news.NewsArticleOpener
import fi.selbenix.maggio.library.ui.NavigationSource

/**
 * Opens the article that a notification's intent names by its publisher item id.
 */
class IntentArticleOpener(private val activity: Activity, private val articleOpener: NewsArticleOpener) {

    fun checkArticleFromIntent(intent: Intent): Boolean =
        intent.extras?.getString(NotificationAlertPresenter.KEY_PUBLISHER_ITEM_ID) != null

    fun openArticleFromIntent(intent: Intent, completion: (Boolean) -> Unit) {
        // With no extras or no id, this returns at once and completion is never called.
        val id = intent.extras?.getString(NotificationAlertPresenter.KEY_PUBLISHER_ITEM_ID) ?: return
        articleOpener.openArticleId(id, null, NavigationSource.PushNotification, true, true, completion)
    }
}
