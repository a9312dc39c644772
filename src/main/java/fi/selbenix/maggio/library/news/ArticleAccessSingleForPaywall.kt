/*
 * Turns a fixed access string into a callback-style source that hands the string straight to
 * onSuccess.
 */
package fi.selbenix.maggio.library.news

internal class ArticleAccessSingleForPaywall(
  private val articleAccess: String,
) : (Function1<String, Unit>, Function1<Throwable, Unit>) -> Unit {
  override fun invoke(
    onSuccess: (String) -> Unit,
    onError: (Throwable) -> Unit,
  ) {
    // onError is accepted but never called, and delivery is synchronous.
    onSuccess.invoke(articleAccess)
  }
}
