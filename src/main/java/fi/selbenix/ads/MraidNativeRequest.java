package fi.selbenix.ads;

import fi.selbenix.common.interfaces.IUrlDownloadQueue;

/**
 * Stand-in for the ad service's native requests made for MRAID ads; no ad is served, so none
 * is made.
 */
final class MraidNativeRequest {
    MraidNativeRequest(IUrlDownloadQueue queue) {
    }
}
