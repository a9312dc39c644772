package fi.selbenix.ads;

import fi.selbenix.ads.interfaces.AdLoading;
import fi.selbenix.ads.interfaces.AdManagerListening;
import fi.selbenix.common.KeyValueStore;

import java.io.File;

/**
 * Stand-in for the ad service's slot ad manager: it serves no ad, so no slot gets a flight and
 * no ad is ever being downloaded.
 */
final class SlotAdManager {
    SlotAdManager(SlotAdFiles slotAdFiles, SlotAdSelectorDownloader downloader, File adsDir,
                  AdLoading adLoading, AdManagerListening adManagerListening,
                  AdManagerInternal adManagerInternal, KeyValueStore globalParameters,
                  Listener listener) {
    }

    SlotAdFlight nextFlightForSlot(String slotName) {
        return null;
    }

    void onAdDidDisplay(Ad ad, String slotName) {
    }

    void onAdDidNotDisplay(Ad ad, String slotName) {
    }

    void refresh() {
    }

    boolean isDownloadingAds() {
        return false;
    }

    interface Listener {
        void onAllAdsComplete();

        void onAdSelectorInjected();
    }
}
