/*
 * Logs a failed top-bar article fetch as a warning. The top bar is left as it was.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.Log

internal class TopBarFetchErrorLogger(
  private val article: NewsArticle,
) : (Throwable) -> Unit {
  override fun invoke(it: Throwable) {
    Log.warn("Failed to fetch article for $article: $it")
  }
}
