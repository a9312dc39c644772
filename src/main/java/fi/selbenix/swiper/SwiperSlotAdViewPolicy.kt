package fi.selbenix.swiper

/**
 * The slot ad policy that takes its ad views from a slot ad provider.
 */
class SwiperSlotAdViewPolicy(val slotAdProvider: SwiperSlotAdProvider) : SwiperSlotAdPolicy
