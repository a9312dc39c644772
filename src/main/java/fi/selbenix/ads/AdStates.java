package fi.selbenix.ads;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad service's store of ad package states: it holds no ad, and its loading
 * completes at once.
 */
final class AdStates {
    void startManager(File baseDir, AdManagerInternal manager, StartCompletionHandler handler) {
        handler.loadingCompleted();
    }

    Ad getAd(String adIdentifier, File baseDir) {
        return null;
    }

    List<String> getAdIdentifiers(File baseDir) {
        return Collections.emptyList();
    }

    interface StartCompletionHandler {
        void loadingCompleted();
    }
}
