package fi.selbenix.ads;

/**
 * Stand-in for a slot ad flight of the ad service. No ad is served, so nothing makes one.
 */
public interface SlotAdFlight {
    Ad getAd();

    String getSlotName();

    void setUsedInAdView();
}
