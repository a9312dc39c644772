package fi.selbenix.ads;

import fi.selbenix.common.interfaces.AppdataNetworking;
import fi.selbenix.common.urldownload.URLDownload;

/**
 * Stand-in for the ad service's ad selector download; the slot ad stand-in starts none.
 */
final class SlotAdSelectorDownloader {
    SlotAdSelectorDownloader(AppdataNetworking appdataNetworking, URLDownload download) {
    }
}
