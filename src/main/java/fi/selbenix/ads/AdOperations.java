package fi.selbenix.ads;

import fi.selbenix.common.interfaces.IUrlDownloadQueue;

import java.io.File;
import java.net.URL;

/**
 * Stand-in for the ad service's ad package operations: no ad is served, so every load fails
 * (reported to the persistent listeners) and there is nothing to delete.
 */
final class AdOperations {
    private final AdManager mAdManager;
    private final AdStates mAdStates;

    AdOperations(AdManager adManager, AdStates adStates, IUrlDownloadQueue downloadQueue) {
        mAdManager = adManager;
        mAdStates = adStates;
    }

    Ad getAd(String adIdentifier, File baseDir) {
        return mAdStates.getAd(adIdentifier, baseDir);
    }

    void loadAd(String adIdentifier, URL packageIndexUrl, long adSize, File baseDir) {
        mAdManager.postOnLoadFailed(adIdentifier, baseDir);
    }

    void deleteAd(String adIdentifier, File baseDir) {
    }

    boolean isLoadingAd(String adIdentifier, File baseDir) {
        return false;
    }

    void deleteContainer(File dir) {
    }
}
