package fi.selbenix.ads;

import fi.selbenix.common.interfaces.AppdataNetworking;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * Stand-in for the ad service's MRAID script download (ads are not served): it downloads
 * nothing.
 */
final class MraidManager {
    MraidManager(String baseUrl, String version, File baseDir, Executor executor,
                 AppdataNetworking appdataNetworking, MraidFiles mraidFiles) {
    }

    void refresh() {
    }
}
