package fi.selbenix.ads.interfaces;

import fi.selbenix.ads.Ad;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * Stand-in for the ad-package loading interface of the ad service (no ad is served): the calls
 * that AdManager answers.
 */
public interface AdLoading {
    Ad getAd(String adIdentifier, File baseDir);

    List<String> getAdIdentifiers(File baseDir);

    void loadAd(String applicationIdentifier, URL packageIndexUrl, long adSize, File baseDir);

    void deleteAd(String adIdentifier, File baseDir);

    boolean isLoadingAd(String applicationIdentifier, File baseDir);

    boolean hasLoadedAd(String applicationIdentifier, File baseDir);

    void deleteContainer(File dir);

    boolean copyMraid(String applicationIdentifier, File baseDir);
}
