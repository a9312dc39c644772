package fi.selbenix.swiper

import fi.selbenix.ads.AdView
import fi.selbenix.ads.SlotAdFlight

/**
 * Gives the swiper's slot ads: the next flight and a view for it.
 */
interface SwiperSlotAdProvider {
    fun viewForAdFlight(slotAdFlight: SlotAdFlight): AdView
    fun nextFlight(): SlotAdFlight?
}
