/*
 * Holds the list of entries for a news article pager, starting from one article and appending
 * batches from a sequence source as the user nears the end. A three-case state holds the current
 * entries and the latest visible article, and marks whether a batch fetch is in flight. Each
 * change sends an entry event first (an added range or a removed index), then replaces the state,
 * then sends StateUpdated. Removing entries and loading batches both run in coroutines launched on
 * the given scope.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class NewsArticlesSwiper(
    val sequenceSource: NewsArticleSequenceSource,
    initialArticle: NewsArticleIdentification,
    val scope: CoroutineScope,
    private val content: ArticleSwiperContent? = null,
) : NewsArticleFragmentArticles {

    // The ToC sections and the tab map come from the feed content that the swiper opened with.
    override val sections: List<TocViewEntry> = content?.sections.orEmpty()

    /**
     * Starts with only the opened article, whose section name is empty.
     */
    private var state: State = State.Initial(
        listOf(NewsArticleFragmentArticles.SwiperEntry.Article(initialArticle, "")),
        null,
    )

    override fun didShowEntryAt(index: Int) {
        // A fetch starts when the shown index is one of the last two. With 5 entries, indices 3
        // and 4 start it. Calls made while a batch is pending do nothing.
        if (index >= entries().size - 2) {
            // Read next batch
            readNextBatch()
        }
    }

    override fun entries(): List<NewsArticleFragmentArticles.SwiperEntry> {
        return when (val s = state) {
            is State.HasEntries -> s.entries
            is State.Initial -> s.entries
            is State.WaitingForMoreEntries -> s.entries
        }
    }

    override fun tabIdForArticle(article: NewsArticle): String? = content?.tabIdForArticle(article)

    var sendEvent: (NewsArticleFragmentArticles.Event) -> Unit = {}

    override fun removeEntry(index: Int) {
        fun work() {
            // The list is read when the coroutine runs, not when removeEntry is called, so index
            // refers to the list at that moment. removeAt throws if index is out of range.
            val newEntries = entries().toMutableList()
            newEntries.removeAt(index)

            sendEvent(NewsArticleFragmentArticles.Event.EntryRemoved(index))

            // The state keeps its case and its latest visible article; only the list changes.
            when (val oldState = state) {
                is State.HasEntries -> state = State.HasEntries(newEntries, oldState.latestVisibleArticle)
                is State.Initial -> state = State.Initial(newEntries, oldState.latestVisibleArticle)
                is State.WaitingForMoreEntries ->
                    state = State.WaitingForMoreEntries(newEntries, oldState.latestVisibleArticle)
            }

            sendEvent(NewsArticleFragmentArticles.Event.StateUpdated)
        }

        scope.launch {
            work()
        }
    }

    private fun readNextBatch() {
        // Mark that a batch is being read; do nothing if one already is.
        val currentState = when (val s = state) {
            is State.Initial -> State.WaitingForMoreEntries(s.entries, s.latestVisibleArticle)
            is State.HasEntries -> State.WaitingForMoreEntries(s.entries, s.latestVisibleArticle)
            is State.WaitingForMoreEntries -> return
        }
        // The state is set before the launch, so a second call made before the batch arrives
        // returns early.
        state = currentState

        // Launch coroutine to read more.
        scope.launch {
            val articles = sequenceSource.nextBatch()

            // Only the waiting case is expected here. Any other case is logged and the fetched
            // batch is dropped.
            val waitingState = when (val s = state) {
                is State.Initial, is State.HasEntries -> {
                    Log.error("Unexpected state $s")
                    return@launch
                }
                is State.WaitingForMoreEntries -> s
            }

            val newEntries = mutableListOf<NewsArticleFragmentArticles.SwiperEntry>()
            // An article with no publisherId adds nothing, not even its ad slot, because
            // return@forEach skips the rest of that item. An ad slot entry comes right after its
            // article.
            articles.forEach { article ->
                article.publisherId?.let { publisherId ->
                    newEntries.add(NewsArticleFragmentArticles.SwiperEntry.Article(
                        NewsArticleIdentification(publisherId, article.contentHash),
                        article.topSectionName ?: "",
                    ))
                } ?: run {
                    Log.warn("Got a null publisherId from ASJS, skipping")
                    return@forEach
                }

                val slotId = article.adSlotName
                if (slotId != null) {
                    newEntries.add(NewsArticleFragmentArticles.SwiperEntry.SlotAd(slotId))
                }
            }

            // Now compute new state.
            val oldEntryCount = waitingState.entries.size
            // The existing list is read after the fetch, so removals made during the wait are
            // kept. With 3 old entries and 4 new ones, the added range is 3 until 7.
            val allEntries = waitingState.entries + newEntries
            val newEntryCount = allEntries.size
            val newState = State.HasEntries(allEntries, waitingState.latestVisibleArticle)

            sendEvent(NewsArticleFragmentArticles.Event.EntriesAdded(oldEntryCount until newEntryCount))

            // Update state in this object.
            state = newState

            sendEvent(NewsArticleFragmentArticles.Event.StateUpdated)
        }
    }

    sealed class State {
        data class Initial(
            val entries: List<NewsArticleFragmentArticles.SwiperEntry>,
            val latestVisibleArticle: NewsArticleIdentification?,
        ) : State()

        data class HasEntries(
            val entries: List<NewsArticleFragmentArticles.SwiperEntry>,
            val latestVisibleArticle: NewsArticleIdentification?,
        ) : State()

        data class WaitingForMoreEntries(
            val entries: List<NewsArticleFragmentArticles.SwiperEntry>,
            val latestVisibleArticle: NewsArticleIdentification?,
        ) : State()
    }
}
