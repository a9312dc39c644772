/*
 * Builds the swiper stack around the caller's data source and delegate. An AdDisplayingDataSource
 * wraps both, using a SwiperSlotAdViewPolicy that asks this controller for ad views. The
 * SwiperView gets that wrapper as both its data source and its delegate. External events become
 * quiet page changes that take effect on StateUpdated.
 */
package fi.selbenix.swiper

import android.content.Context
import android.graphics.Color
import fi.selbenix.ads.AdView
import fi.selbenix.ads.SlotAdFlight
import kotlinx.coroutines.flow.SharedFlow

class SwiperViewController(
    private val context: Context,
    dataSource: Swiper.DataSource,
    delegate: Swiper.Delegate,
) : SwiperSlotAdProvider {

    private val adDisplayingDataSource: AdDisplayingDataSource<SwiperSlotAdPolicy>

    val swiperView: SwiperView

    val currentPageFlow: SharedFlow<Int>
        get() = swiperView.currentPageFlow

    /**
     * Callers get the wrapping data source as their Swiper, not swiperView.
     */
    val swiper: Swiper
        get() = adDisplayingDataSource

    /**
     * EntriesAdded and EntryRemoved only stage index changes. A StateUpdated must follow before
     * the view pager shows them.
     */
    sealed class Event {
        data class EntriesAdded(val indexes: IntRange) : Event()
        data class EntryRemoved(val index: Int) : Event()

        object StateUpdated : Event()
    }

    init {
        val slotAdPolicy = SwiperSlotAdViewPolicy(slotAdProvider = this)
        adDisplayingDataSource = AdDisplayingDataSource(policy = slotAdPolicy)
        adDisplayingDataSource.setOriginDataSource(dataSource)
        adDisplayingDataSource.setOriginDelegate(delegate)

        swiperView = SwiperView(
            context = context,
            dataSource = adDisplayingDataSource,
            delegate = adDisplayingDataSource,
        )

        // Set last, because the view can only be built once the wrapper exists.
        adDisplayingDataSource.setSwiper(swiper = swiperView)
    }

    fun handleEvent(event: Event) {
        when (event) {
            is Event.EntryRemoved -> {
                swiperView.removePageQuietly(event.index)
            }

            is Event.EntriesAdded -> {
                swiperView.insertPagesQuietly(event.indexes)
            }

            is Event.StateUpdated -> {
                swiperView.notifyOfUpdateCompletion()
            }
        }
    }

    override fun viewForAdFlight(slotAdFlight: SlotAdFlight): AdView {
        // Each call creates a new black AdView for the given flight.
        val adView = AdView(context)
        adView.setBackgroundColor(Color.BLACK)
        adView.configure(slotAdFlight, null)
        return adView
    }

    /**
     * Returns no flight on every call.
     */
    override fun nextFlight(): SlotAdFlight? {
        return null
    }

    fun setSwipeEnabled(isEnabled: Boolean) {
        swiperView.setSwipeEnabled(isEnabled)
    }
}
