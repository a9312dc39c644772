/*
 * Reports which app an article was shared to. On a broadcast it scans every extra for a
 * ComponentName and sends that package name with the article in currentArticle to the share
 * analytics call.
 */
package fi.selbenix.maggio.library.news.analytics

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import fi.selbenix.common.Log
import fi.selbenix.maggio.library.event.UIEventHelperKt
import fi.selbenix.maggio.library.news.NewsArticleFeedArticle

/**
 * Receives Intent when a share option is selected [onArticleShared] is emitted
 */
class ArticleShareIntentReceiver : BroadcastReceiver() {
    companion object {
        /**
         * This has to be set at runtime before starting share intent
         */
        var currentArticle: NewsArticleFeedArticle? = null
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
        // A failure on one extra is logged and does not stop the scan of the other keys.
        intent.extras?.keySet()?.forEach {
            try {
                val componentName: ComponentName? =
                    intent.extras?.get(it) as? ComponentName
                if (componentName != null) {
                    UIEventHelperKt.onArticleShared(
                        componentName.packageName,
                        currentArticle
                    )
                    // Clearing the article after the first report means any further ComponentName
                    // in the same broadcast, or a later broadcast, is reported with a null article
                    // until currentArticle is set again.
                    currentArticle = null
                }

            } catch (e: Exception) {
                Log.warn(e)
            }
        }
    }
}
