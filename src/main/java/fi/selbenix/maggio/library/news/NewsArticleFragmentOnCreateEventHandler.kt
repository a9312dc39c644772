/*
 * Maps the three event kinds one to one: EntriesAdded keeps its indexes, EntryRemoved keeps its
 * single index, and StateUpdated carries no data. The when has no else branch, so a new Event
 * subtype stops compiling until it is mapped here.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.swiper.SwiperViewController

// Forwards article list changes to the swiper and refreshes ads when entries are added.
internal class NewsArticleFragmentOnCreateEventHandler(
  private val swiperController: SwiperViewController,
  private val newsPagerAdapter: NewsPagerAdapter,
) : (NewsArticleFragmentArticles.Event) -> Unit {
  override fun invoke(it: NewsArticleFragmentArticles.Event) {
    // Only EntriesAdded leads to updateAds. EntryRemoved and StateUpdated return as soon as the
    // swiper has been told.
    val newAdsVisible = it is NewsArticleFragmentArticles.Event.EntriesAdded
    val swiperEvent = when (it) {
      is NewsArticleFragmentArticles.Event.EntriesAdded -> {
        SwiperViewController.Event.EntriesAdded(it.indexes)
      }
      is NewsArticleFragmentArticles.Event.EntryRemoved -> {
        SwiperViewController.Event.EntryRemoved(it.index)
      }
      is NewsArticleFragmentArticles.Event.StateUpdated -> {
        SwiperViewController.Event.StateUpdated
      }
    }
    // The swiper is notified before ads are updated, so updateAds runs after the swiper has the
    // new indexes.
    swiperController.handleEvent(swiperEvent)
    if (!newAdsVisible) {
      return
    }
    newsPagerAdapter.updateAds()
  }
}
