package fi.selbenix.maggio.library.news

import kotlinx.coroutines.flow.Flow

/** Holds the latest feed of one URL and downloads it again on request. */
interface NewsFeedProvider {
    val url: String
    val feed: NewsFeed?

    /** Emits the feed (or null) after every finished or skipped update. */
    val feedUpdated: Flow<NewsFeed?>

    fun preload()

    fun update()
}
