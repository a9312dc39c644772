package fi.selbenix.maggio.library.analytics

/**
 * Input type for analytics
 * @param publisherItemId - publisher item id string
 * @param wasFound - true if the pushed article was found, false if not
 */
data class PushArticleTapInfo(
  val publisherItemId: String,
  val wasFound: Boolean,
)
