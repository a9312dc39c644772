package fi.selbenix.swiper

/**
 * How the ad-displaying data source places slot ads among the swiper's pages.
 */
interface SwiperSlotAdPolicy
