package fi.selbenix.maggio.library.ads

import java.util.UUID

/**
 * Stand-in: the banner ad views of one front section, by the feed's ad id.
 */
class FrontSectionBannerAdStorage {
    private val views = mutableMapOf<UUID, BannerAdView>()

    operator fun get(id: UUID): BannerAdView? = views[id]

    operator fun set(id: UUID, view: BannerAdView) {
        views[id] = view
    }

    val all: Collection<BannerAdView>
        get() = views.values

    fun clear() = views.clear()
}
