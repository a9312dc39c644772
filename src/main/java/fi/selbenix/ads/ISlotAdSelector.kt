package fi.selbenix.ads

/**
 * The ad selector that picks the ad of a slot; SlotAdSelector runs the selector script.
 */
internal interface ISlotAdSelector {
    fun enableAd(identifier: String)
    fun getAdList(): String?
    fun getAd(slot: String): String?
    fun adDidDisplay(adIdentifier: String, slotName: String)
    fun adDidNotDisplay(adIdentifier: String, slotName: String)
    fun setState(state: String)
    fun getState(): String?
    fun release()
}
