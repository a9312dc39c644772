package fi.selbenix.ads.interfaces;

import fi.selbenix.ads.AdView;
import fi.selbenix.ads.SlotAdFlight;

import java.util.Collection;

/**
 * Stand-in for the slot ad interface of the ad service: the calls that AdManager answers.
 */
public interface SlotAds {
    boolean isDownloadingSlotAds();

    SlotAdFlight nextFlightForSlots(String... slotNames);

    SlotAdFlight nextFlightForSlots(Collection<String> slotNames);

    SlotAdFlight nextFlightForSlot(String slotName);

    void registerAdViewWithSlotAd(AdView adView, SlotAdFlight flight);
}
