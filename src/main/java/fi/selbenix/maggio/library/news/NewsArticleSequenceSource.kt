package fi.selbenix.maggio.library.news

/** Gives the article swiper its entries batch by batch. */
interface NewsArticleSequenceSource {
    suspend fun nextBatch(): List<NewsArticleSequenceMember>
}
