package fi.selbenix.maggio.library.n3k

/**
 * @property title The main title to display
 * @property subtitle An optional subtitle for the object
 * @property brandImage The brand image, if any
 * @property articleInfo Title info used for articles
 */
@Suppress("unused")
data class TitleInfo(
    val title: String,
    val subtitle: String?,
    val brandImage: String?,
    val type: TitleType,
    val articleInfo: ArticleInfo,
) : EvaluationNamespace {

    /**
     * Unknown names return null rather than throwing.
     */
    override fun get(name: String): Any? {
        return when (name) {
            "title" -> title
            "subtitle" -> subtitle
            "brandImage" -> brandImage
            "type" -> when(type) {
                TitleType.SMALL_LIST_GROUP -> "smallListGroup"
                TitleType.CAROUSEL -> "carousel"
                TitleType.COLLECTION -> "collection"
            }
            "articleInfo" -> articleInfo
            else -> null
        }
    }

}
