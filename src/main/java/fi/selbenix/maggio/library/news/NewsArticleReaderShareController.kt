/*
 * Fetches an article from the news networking and opens the system share chooser with its title
 * and share link. Before the chooser starts, the article is stored in a static field on
 * ArticleShareIntentReceiver, and the chooser is given a broadcast sender aimed at that receiver.
 */
package fi.selbenix.maggio.library.news

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import fi.selbenix.common.Log
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.event.UIEventHelperKt.onShareSheetOpen
import fi.selbenix.maggio.library.news.analytics.ArticleShareIntentReceiver

/**
 * Fetches the feed article for [articleId] and opens a share sheet with its title and share link URL.
 */
fun share(articleId: NewsArticleIdentification, context: Context) {
  // A failed fetch is only logged, and no share sheet is shown.
  Provider.newsNetworking.last { newsNetworking ->
    newsNetworking.articleFeedArticle(articleId.publisherId, articleId.contentHash)
      .map(articleFeedArticleMapper).subscribeBy(
        onError = {
          Log.warn("Failed to fetch article for $articleId: $it")
        },
        onSuccess = {
          shareWithArticleFeedArticle(it!!, context)
        })
  }
}

fun shareWithArticleFeedArticle(article: NewsArticleFeedArticle, context: Context) {
  // Articles with a null or empty share link open nothing.
  if (!article.shareLinkUrl.isNullOrEmpty()) {
    val shareIntent = Intent(Intent.ACTION_SEND)
    shareIntent.type = "text/plain"

    val shareTitle = article.title
    val shareBody = "$shareTitle\n\n${article.shareLinkUrl}"

    shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle)
    shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
    onShareSheetOpen(article)
    // This is one shared field, so each new share overwrites the previous article.
    ArticleShareIntentReceiver.currentArticle = article
    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every share, and
    // FLAG_MUTABLE lets the chooser add the chosen target to it.
    val intent = PendingIntent.getBroadcast(context, 0, Intent(context, ArticleShareIntentReceiver::class.java), PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT).intentSender
    context.startActivity(Intent.createChooser(shareIntent, null, intent))
  }
}
