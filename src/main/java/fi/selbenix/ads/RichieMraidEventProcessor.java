package fi.selbenix.ads;

import fi.selbenix.common.KeyValueStore;

/**
 * Stand-in for the ad service's processor of MRAID ad events; no ad is served, so it gets none.
 */
public final class RichieMraidEventProcessor {
    RichieMraidEventProcessor(AnalyticsUploader analyticsUploader, KeyValueStore globalParameters,
                              MraidNativeRequest nativeRequest) {
    }
}
