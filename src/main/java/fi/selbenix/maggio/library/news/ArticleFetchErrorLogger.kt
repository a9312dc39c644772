/*
 * Logs a warning that names the article and the throwable. Nothing is rethrown.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.Log

internal class ArticleFetchErrorLogger(
  private val article: NewsArticle,
) : (Throwable) -> Unit {
  override fun invoke(it: Throwable) {
    Log.warn("Failed to fetch article for $article: $it")
  }
}
