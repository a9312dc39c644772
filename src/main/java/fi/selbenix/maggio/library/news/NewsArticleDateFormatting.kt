package fi.selbenix.maggio.library.news

/** Gives the date line shown for an article, or null. */
interface NewsArticleDateFormatting {
    fun formatDate(newsArticle: NewsArticle): String?
}
