/*
 * Entry point for downloading, storing and serving ads and for recording analytics in an Android
 * app. Construction on the main thread checks the identifier and network permissions and creates
 * the data directory. It also starts an asynchronous load of persisted ad states and wires up the
 * MRAID files, the analytics uploader, a persisted key-value store and the event processor. Most
 * public calls block in waitForInit until the load callback builds mAdOperations and sets the
 * flag, then delegate to AdOperations, AdStates or SlotAdManager. Progress comes back through the
 * postOn* methods, which notify listeners on the main thread.
 */
package fi.selbenix.ads;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import fi.selbenix.ads.interfaces.AdLoading;
import fi.selbenix.ads.interfaces.AdManagerListening;
import fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader;
import fi.selbenix.ads.interfaces.SlotAds;
import fi.selbenix.common.ApplicationLifecycle;
import fi.selbenix.common.Assertions;
import fi.selbenix.common.ExecutorPool;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.KeyValueStore;
import fi.selbenix.common.Log;
import fi.selbenix.common.NormalClock;
import fi.selbenix.common.StorageOption;
import fi.selbenix.common.UiThreadExecutor;
import fi.selbenix.common.interfaces.AppdataNetworking;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.networking.AppdataNetworkingImpl;
import fi.selbenix.common.rx.RxJavaUtils;
import fi.selbenix.common.urldownload.URLDownload;
import fi.selbenix.common.urldownload.URLDownloadQueue;
import fi.selbenix.common.utils.AndroidVersionUtils;
import fi.selbenix.common.utils.RichieErrorReporting;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public final class AdManager extends AdManagerInternal implements AdLoading, AdManagerListening, SlotAds {
    /**
     * Used in the ad selector URL path and in the local selector file names, so changing it
     * changes both the remote path and the files that are read and written.
     */
    private static final int AD_SELECTOR_VERSION = 2;
    private static final String BASE_URL_STRING = "https://appdata.sdk-vendor.example/";
    private final AppdataNetworking mAppdataNetworking;
    private final Application mApplication;
    private final String mApplicationIdentifier;
    private final File mBaseDir;
    private final ApplicationLifecycle mApplicationLifecycle;
    /**
     * Download queue for ad packages; it is handed to AdOperations once the ad states have loaded.
     */
    private final IUrlDownloadQueue mAdPackagesDownloadQueue;
    /**
     * Set only by the testing constructor. When true, isDownloadingSlotAds reports true whatever
     * the slot state.
     */
    private boolean mTesting_isDownloadingSlotAds;

    private final MraidFiles mMraidFiles;
    private final MraidManager mMraidManager;

    /**
     * A single background thread shared by the MRAID manager, the analytics uploader, the
     * key-value store and the slot ad files, so their queued work runs one task at a time in
     * submission order.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();

    private final AdStates mAdStates = new AdStates();
    private AdOperations mAdOperations;
    /**
     * Written by onAdStatesLoaded and polled by waitForInit on other threads; volatile makes that
     * write visible to the polling loops.
     */
    private volatile boolean mInitializationDone;

    private final AnalyticsUploader mAnalyticsUploader;
    /**
     * Both listener lists are plain ArrayLists that are changed only on the main thread.
     * Notifications iterate over copies, so a listener can add or remove listeners during a
     * callback.
     */
    private final List<PersistentListener> mPersistentListeners = new ArrayList<>();
    private final List<SlotListener> mSlotListeners = new ArrayList<>();
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until setUsesSlotAds or the first nextFlightForSlot(s) call builds it.
     */
    private SlotAdManager mSlotAdManager;
    private final KeyValueStore mGlobalParametersStore;
    private final IUrlDownloadQueue mNativeRequestQueue;
    private final RichieMraidEventProcessor mEventProcessor;
    private final ConnectivityManager mConnectivityManager;

    /**
     * Test-only constructor that sets every collaborator to null and never starts the ad-state
     * load. Any method that calls waitForInit would therefore wait forever; isDownloadingSlotAds
     * works because it touches none of these fields.
     */
    public AdManager(boolean testing) {
        mAppdataNetworking = null;
        mAdPackagesDownloadQueue = null;
        mBaseDir = null;
        mApplication = null;
        mApplicationIdentifier = null;
        mAnalyticsUploader = null;
        mEventProcessor = null;
        mConnectivityManager = null;
        mMraidManager = null;
        mMraidFiles = null;
        mGlobalParametersStore = null;

        mApplicationLifecycle = null;
        mNativeRequestQueue = null;
        mTesting_isDownloadingSlotAds = testing;
    }

    /**
     * Defaults to internal storage.
     */
    public static AdManager create(final Application application,
                                   final String applicationIdentifier) {
        return create(application,
                applicationIdentifier,
                StorageOption.INTERNAL);
    }

    /**
     * Uses the default networking implementation built from the application.
     */
    public static AdManager create(final Application application,
                                   final String applicationIdentifier,
                                   final StorageOption dataDirLocation) {
        return create(application,
                applicationIdentifier,
                dataDirLocation,
                new AppdataNetworkingImpl(application));
    }

    public static Bitmap getPlaceholderImage(String imageUrl,
                                             File source,
                                             boolean sourceExists) {
        return PlaceholderImages.getPlaceholderImage(imageUrl, source, sourceExists);
    }

    /**
     * Passes the flight's ad identifier as the image URL argument and the ad's container directory
     * as the source.
     */
    public static Bitmap getPlaceholderImage(SlotAdFlight flight,
                                             boolean sourceExists) {
        return getPlaceholderImage(
                flight.getAd().getIdentifier(),
                flight.getAd().getContainerDir(),
                sourceExists
        );
    }

    public static Rect getRectForDrawingPlaceholderImage(Bitmap placeholderImage,
                                                         Rect drawingBounds) {
        return PlaceholderImages.getRectForDrawingPlaceholderImage(placeholderImage, drawingBounds);
    }

    private static void checkForExistingDataAndDeleteIfNeeded(final Application application,
                                                              final String applicationIdentifier,
                                                              final StorageOption dataDirLocation) {
        // The recursive delete runs on the shared file-system executor, not on the calling thread.
        final Executor executor = ExecutorPool.INSTANCE.getFsExecutor();
        executor.execute(() -> deleteOldDataIfPresent(
                dataDirLocation,
                application,
                applicationIdentifier
        ));
    }

    // Deletes data left behind at the storage location that is not in use.
    static void deleteOldDataIfPresent(
            final StorageOption newDataDirLocation,
            final Application application,
            final String applicationIdentifier) {
        final StorageOption oldDataDirLocation;

        // Only two locations exist, so whichever one is not chosen counts as old. With internal
        // chosen and no SD card there is no external directory, and returning early also avoids
        // the throw in baseDirForStorageOption.
        if (newDataDirLocation == StorageOption.INTERNAL) {
            if (StorageOption.sdCardFilesDir(application) == null) {
                Log.debug("No SD card in device.");
                return;
            }
            oldDataDirLocation = StorageOption.EXTERNAL;
        } else if (newDataDirLocation == StorageOption.EXTERNAL) {
            oldDataDirLocation = StorageOption.INTERNAL;
        } else {
            throw new IllegalArgumentException("Invalid data dir location");
        }

        File oldDataDir = baseDirForStorageOption(application, applicationIdentifier,
                oldDataDirLocation);

        // A missing old directory is skipped without a message, and a failed delete is only
        // logged.
        if (oldDataDir.exists()) {
            Log.debug("Old data dir found at '" + oldDataDir + "', deleting...");

            if (Helpers.deleteDirectory(oldDataDir)) {
                Log.debug("Old data deleted successfully.");
            } else {
                Log.debug("Deleting old data failed.");
            }
        }
    }

    private static File getLegacyRichieDataDir(final Context context) {
        // A legacy location under the cache directory that only reset removes.
        return new File(context.getCacheDir(), "RichieData");
    }

    private static File getRichieAdsDataDir(final File parentDir, final String applicationIdentifier) {
        // The directory name is a fixed prefix followed by the identifier, so each application
        // identifier gets its own directory under parentDir.
        return new File(parentDir, "RichieAds-" + applicationIdentifier);
    }

    public static AdManager create(final Application application,
                                   final String applicationIdentifier,
                                   final StorageOption dataDirLocation,
                                   final AppdataNetworking appdataNetworking) {
        // This throws before the delete of the other location is queued: EXTERNAL without an SD
        // card throws IllegalArgumentException, and the internal data stays for a fallback.
        File dataDir = baseDirForStorageOption(application,
                applicationIdentifier,
                dataDirLocation);
        // Queued only after dataDir has resolved. The delete runs asynchronously, possibly while
        // the constructor is already setting up the chosen directory.
        checkForExistingDataAndDeleteIfNeeded(application, applicationIdentifier, dataDirLocation);

        return new AdManager(application, applicationIdentifier, dataDir, appdataNetworking);
    }

    private static File baseDirForStorageOption(
            final Application application,
            final String applicationIdentifier,
            final StorageOption dataDirLocation
    ) {
        File dataDir;
        // A null dataDirLocation throws NullPointerException from the switch, not the
        // IllegalArgumentException below.
        switch (dataDirLocation) {
            case INTERNAL:
                dataDir = getRichieAdsDataDir(application.getFilesDir(), applicationIdentifier);
                break;
            case EXTERNAL:
                File sdCardFilesDir = StorageOption.sdCardFilesDir(application);
                if (sdCardFilesDir != null) {
                    dataDir = getRichieAdsDataDir(sdCardFilesDir, applicationIdentifier);
                } else {
                    throw new IllegalArgumentException("SD card not found");
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown storage option");
        }
        return dataDir;
    }

    public AdManager(final Application application, final String applicationIdentifier,
                     final File baseDir, AppdataNetworking appdataNetworking) {
        RxJavaUtils.INSTANCE.setUndeliverableExceptionHandler();
        System.out.println("Richie Ads version 202404014");

        mAppdataNetworking = appdataNetworking;
        Assertions.assertMainThread();

        // Rejects both null and empty identifiers before any state is set up.
        if (applicationIdentifier == null || TextUtils.isEmpty(applicationIdentifier)) {
            throw new IllegalArgumentException("Invalid application identifier.");
        }

        // Both permissions are checked up front, so a misconfigured app fails at construction
        // rather than on its first download.
        if (application.checkCallingOrSelfPermission(
                Manifest.permission.INTERNET
        ) != PackageManager.PERMISSION_GRANTED) {
            throw new IllegalStateException("Richie requires permission 'android.permission" +
                    ".INTERNET'.");
        }
        if (application.checkCallingOrSelfPermission(Manifest.permission
                .ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            throw new IllegalStateException("Richie requires permission 'android.permission" +
                    ".ACCESS_NETWORK_STATE'.");
        }

        Log.debug("Starting Richie with application id '" + applicationIdentifier + "'.");

        this.mApplication = application;
        this.mApplicationIdentifier = applicationIdentifier;
        this.mBaseDir = baseDir;
        // The listener is an inner class, so its callbacks call refresh and the uploader on this
        // instance. The constructor invokes it directly only at its end, after the uploader and
        // the connectivity manager exist.
        final ApplicationLifecycleListener lifecycleListener = new ApplicationLifecycleListener();
        this.mApplicationLifecycle = new ApplicationLifecycle(
                lifecycleListener
        );

        mAdPackagesDownloadQueue = new URLDownloadQueue("fi.selbenix.ads.AdManager.packages",
                application, appdataNetworking);

        // The directory must exist before AdStates starts loading from it and before the stores
        // below are given files inside it.
        configureDirectories();
        // Starts the asynchronous ad-state load; until its callback runs, every method that calls
        // waitForInit blocks.
        initializeAdOperations();

        mMraidFiles = new MraidFiles(mBaseDir, "202404014", ".mraid.js");
        mMraidManager = new MraidManager(getBaseUrl(),
                "202404014",
                mBaseDir,
                mExecutor,
                appdataNetworking,
                mMraidFiles
        );

        // With no system properties set, the token URL is the base URL plus
        // analytics-upload/v1/new-token, and events go to analytics-upload/v2/events.
        String baseUrl = getBaseUrl() + "analytics-upload";
        final String analyticsUserTokenUrl = baseUrl + "/v1/new-token";
        final String analyticsEventsUrl = baseUrl + "/v2/events";
        AnalyticsUserTokenDownloader analyticsUserTokenDownloader =
                new AnalyticsUserTokenDownloader(analyticsUserTokenUrl, appdataNetworking);

        final File desperationCacheFile = new File(baseDir, "analyticscache.json");
        final NormalClock clock = new NormalClock();

        mAnalyticsUploader = new AnalyticsUploader(mApplicationIdentifier,
                analyticsUserTokenDownloader,
                UiThreadExecutor.INSTANCE,
                mExecutor,
                analyticsEventsUrl,
                appdataNetworking);
        // Started before the foreground check at the end, so the resume call there acts on an
        // uploader that is already started.
        mAnalyticsUploader.start(mApplication);

        File globalParametersStore = new File(baseDir, "persisted_ad_parameters.json");
        mGlobalParametersStore = new KeyValueStore(globalParametersStore,
                mExecutor,
                clock);

        // Unlike the package queue, this queue is built without the networking instance.
        mNativeRequestQueue = new URLDownloadQueue("MRAID native request queue", application);
        MraidNativeRequest mraidNativeRequest = new MraidNativeRequest(mNativeRequestQueue);
        mEventProcessor = new RichieMraidEventProcessor(mAnalyticsUploader, mGlobalParametersStore,
                mraidNativeRequest);

        mConnectivityManager = (ConnectivityManager) application.getSystemService(Context
                .CONNECTIVITY_SERVICE);

        // When the app is already in the foreground, the callback is fired directly, so the first
        // refresh and analytics resume happen without waiting for a lifecycle transition.
        if (!mApplicationLifecycle.getAppInBackground()) {
            lifecycleListener.onAppToForeground();
        }
    }

    /**
     * The test runner property wins and is returned as is. The server property gets a trailing
     * slash appended, and otherwise the built-in base URL is used. Every caller appends a path
     * without a leading slash, so the result must end in one.
     */
    private static String getBaseUrl() {
        String testerUrl = System.getProperty("TEST_RUNNER_SERVER_URL");
        if (testerUrl != null) {
            return testerUrl;
        }
        // The app's server setting (see README) points the ad service at this machine.
        String serverUrl = System.getProperty("fi.selbenix.server.url");
        return serverUrl != null ? serverUrl + "/" : BASE_URL_STRING;
    }

    @Override
    public SlotAdFlight nextFlightForSlots(String... slotNames) {
        return nextFlightForSlots(Arrays.asList(slotNames));
    }

    @Override
    public SlotAdFlight nextFlightForSlots(Collection<String> slotNames) {
        Assertions.assertMainThread();

        // If slot ads were never enabled, they are enabled here, which blocks on waitForInit.
        if (mSlotAdManager == null) {
            Log.info("Call setUsesSlotAds() during initialization to initialize slot ads.");
            setUsesSlotAds();
        }

        // Slots are tried in the collection's order and the first non-null flight wins; an empty
        // collection or no match returns null.
        for (String slotName : slotNames) {
            SlotAdFlight flight = mSlotAdManager.nextFlightForSlot(slotName);
            if (flight != null) {
                return flight;
            }
        }
        return null;
    }

    @Override
    public SlotAdFlight nextFlightForSlot(String slotName) {
        Assertions.assertMainThread();

        // Same lazy enabling as the multi-slot variant.
        if (mSlotAdManager == null) {
            Log.info("Call setUsesSlotAds() during initialization to initialize slot ads.");
            setUsesSlotAds();
        }

        return mSlotAdManager.nextFlightForSlot(slotName);
    }

    @Override
    public void registerAdViewWithSlotAd(final AdView adView, final SlotAdFlight flight) {
        // Marks the flight as used. Display bookkeeping waits until the view reports whether it
        // appeared, and then the ad and its slot name go back to the slot manager.
        flight.setUsedInAdView();

        adView.addViewDidAppearCallback(() -> {
            Assertions.assertTrue(mSlotAdManager != null);

            mSlotAdManager.onAdDidDisplay(flight.getAd(), flight.getSlotName());
        });

        adView.addViewDidNotAppearCallback(() -> {
            Assertions.assertTrue(mSlotAdManager != null);

            mSlotAdManager.onAdDidNotDisplay(flight.getAd(), flight.getSlotName());
        });
    }

    /**
     * Uses mkdir, not mkdirs, so the parent directory must already exist. A failure is only
     * logged, and construction continues.
     */
    private void configureDirectories() {
        if (!mBaseDir.exists()) {
            Log.debug("Creating Richie directories...");

            boolean success = mBaseDir.mkdir();
            if (!success) {
                Log.warn("Could not create base directory!");
            }
        }
    }

    public IUrlDownloadQueue getNativeRequestQueue() {
        return mNativeRequestQueue;
    }

    @Override
    public RichieMraidEventProcessor getEventProcessor() {
        return mEventProcessor;
    }

    public AppdataNetworking getAppdataNetworking() {
        return mAppdataNetworking;
    }

    private void initializeAdOperations() {
        Log.debug("Initializing ad states...");

        // Passes this manager as the owner, plus a callback that finishes initialization once
        // loading ends.
        mAdStates.startManager(mBaseDir,
                this,
                AdManager.this::onAdStatesLoaded);
    }

    /**
     * Builds AdOperations before setting the volatile flag, so any thread that sees
     * mInitializationDone as true also sees mAdOperations.
     */
    void onAdStatesLoaded() {
        Log.debug("AdStates loading completed.");

        mAdOperations = new AdOperations(this, mAdStates,
                mAdPackagesDownloadQueue);

        mInitializationDone = true;
        Log.debug("Init completed");
    }

    /**
     * Must be called on the main thread and blocks it until initialization is done. A second call
     * only logs a warning.
     */
    public void setUsesSlotAds() {
        Assertions.assertMainThread();
        waitForInit();

        if (mSlotAdManager != null) {
            Log.warn("Slot ads have already been enabled.");
            return;
        }

        startSlotAdManager();
    }

    /**
     * Does nothing without a connection. The slot manager is refreshed only if slot ads have been
     * enabled.
     */
    private void refresh() {
        if (!isInternetConnectionAvailable()) {
            Log.debug("No Internet connection.");
            return;
        }

        mMraidManager.refresh();
        if (mSlotAdManager != null) {
            mSlotAdManager.refresh();
        }
    }

    private void startSlotAdManager() {
        // With the default base URL and the identifier "news", the selector comes from
        // slots/v2/android/news/adselector.js under that base.
        final String slotAdManagerUrlString = getBaseUrl()
                + "slots/v" + AD_SELECTOR_VERSION + "/"
                + "android" + "/"
                + mApplicationIdentifier + "/"
                + "adselector.js";
        URL slotAdManagerUrl = URLDownload.getUrlFromString(slotAdManagerUrlString);

        // A null URL returns early and leaves mSlotAdManager null, so slot ads stay disabled.
        if (slotAdManagerUrl == null) {
            Log.error("Invalid URL.");
            return;
        }

        final String adSelectorVersionString = "v" + AD_SELECTOR_VERSION;
        // The local script, ETag and state files carry the selector version in their names:
        // adselectorv2.js, "adselectoretag 2.txt" and adselectorstatev2.json.
        SlotAdFiles slotAdFiles = new SlotAdFiles(
                UiThreadExecutor.INSTANCE,
                mExecutor,
                new File(mBaseDir, "adselector" + adSelectorVersionString + ".js"),
                new File(mBaseDir, "adselectoretag" + " " + AD_SELECTOR_VERSION + ".txt"),
                new File(mBaseDir, "adselectorstate" + adSelectorVersionString + ".json"));

        URLDownload loader = mAppdataNetworking.getUrlDownloadFactory().downloadToMemory(slotAdManagerUrl);
        SlotAdSelectorDownloader downloader = new SlotAdSelectorDownloader(mAppdataNetworking, loader);
        // This manager fills three of the constructor's parameters. Completion events come back
        // through SlotAdManagerListenerImpl.
        mSlotAdManager = new SlotAdManager(slotAdFiles,
                downloader,
                new File(mBaseDir, "ads"),
                AdManager.this,
                AdManager.this,
                AdManager.this,
                mGlobalParametersStore,
                new SlotAdManagerListenerImpl()
        );
    }

    /**
     * Stops the uploader first, then removes the whole data directory.
     */
    public void invalidate() {
        mAnalyticsUploader.invalidate();
        Helpers.deleteDirectory(mBaseDir);
    }

    @Override
    public Ad getAd(final String adIdentifier, final File baseDir) {
        waitForInit();

        // Returns null with an error log when no AdOperations exists; the other delegating methods
        // make the same check.
        if (mAdOperations == null) {
            Log.error("There has been an internal error in initializing AdManager.");
            return null;
        }

        return mAdOperations.getAd(adIdentifier, baseDir);
    }

    @Override
    public List<String> getAdIdentifiers(final File baseDir) {
        waitForInit();
        // Reads AdStates directly, so it needs initialization but not AdOperations.
        return mAdStates.getAdIdentifiers(baseDir);
    }

    @Override
    public void loadAd(String applicationIdentifier,
                       URL packageIndexUrl,
                       long adSize,
                       File baseDir) {
        waitForInit();

        if (mAdOperations == null) {
            Log.error("There has been an internal error in initializing AdManager.");
            return;
        }

        mAdOperations.loadAd(applicationIdentifier,
                packageIndexUrl,
                adSize,
                baseDir);
    }

    /**
     * Each postOn* method can be called from any thread. The handler moves delivery to the main
     * thread and iterates over a fresh copy, so listeners added or removed during delivery do not
     * disturb the loop.
     */
    public void postOnLoadStarted(final String adIdentifier, final File baseDir) {
        mMainThreadHandler.post(() -> {
            for (PersistentListener listener : getPersistentListenersCopy()) {
                listener.onLoadStarted(adIdentifier, baseDir);
            }
        });
    }

    public void postOnLoaded(final String adIdentifier,
                             final File baseDir) {
        mMainThreadHandler.post(() -> {
            for (PersistentListener listener : getPersistentListenersCopy()) {
                listener.onLoaded(adIdentifier, baseDir);
            }
        });
    }

    @Override
    public void deleteAd(String adIdentifier, File baseDir) {
        waitForInit();

        if (mAdOperations == null) {
            Log.error("There has been an internal error in initializing AdManager.");
            return;
        }

        mAdOperations.deleteAd(adIdentifier, baseDir);
    }

    public void postOnLoadFailed(final String adIdentifier,
                                 final File baseDir) {
        mMainThreadHandler.post(() -> {
            for (PersistentListener listener : getPersistentListenersCopy()) {
                listener.onLoadFailed(adIdentifier, baseDir);
            }
        });
    }

    public void postOnDownloadStarted(final String adIdentifier,
                                      final File baseDir) {
        mMainThreadHandler.post(() -> {
            for (PersistentListener listener : getPersistentListenersCopy()) {
                listener.onDownloadStarted(adIdentifier, baseDir);
            }
        });
    }

    public void postOnDownloadProgress(final String adIdentifier,
                                       final File baseDir,
                                       final long bytesSoFar,
                                       final long totalBytes) {
        // Counts pass through unchanged: a report of 512 of 2048 bytes reaches every listener as
        // bytesSoFar 512 and totalBytes 2048.
        mMainThreadHandler.post(() -> {
            for (PersistentListener listener : getPersistentListenersCopy()) {
                listener.onDownloadProgress(adIdentifier, baseDir, bytesSoFar, totalBytes);
            }
        });
    }

    @Override
    public boolean isDownloadingSlotAds() {
        // The testing flag short-circuits. Otherwise the result is false until slot ads are
        // enabled.
        if (mTesting_isDownloadingSlotAds) {
            return true;
        }

        return mSlotAdManager != null && mSlotAdManager.isDownloadingAds();
    }

    public void postOnLocalCopyStarted(final String adIdentifier,
                                       final File baseDir) {
        mMainThreadHandler.post(() -> {
            for (PersistentListener listener : getPersistentListenersCopy()) {
                listener.onLocalCopyStarted(adIdentifier, baseDir);
            }
        });
    }

    @Override
    public boolean isLoadingAd(String applicationIdentifier, File baseDir) {
        waitForInit();

        if (mAdOperations == null) {
            Log.error("There has been an internal error in initializing AdManager.");
            return false;
        }

        return mAdOperations.isLoadingAd(applicationIdentifier, baseDir);
    }

    @Override
    public boolean hasLoadedAd(String applicationIdentifier, File baseDir) {
        waitForInit();

        Ad ad = mAdStates.getAd(applicationIdentifier, baseDir);
        // Needs all three conditions: a known ad, state EXISTS and a local index file on disk. An
        // ad whose index file was deleted counts as not loaded.
        return ad != null && ad.getState() == Ad.State.EXISTS && ad.getLocalIndex().exists();
    }

    private void postAllAdsDownloaded() {
        // Slot listeners are always notified on the main thread, whatever thread the slot manager
        // reports completion from.
        mMainThreadHandler.post(this::notifyAllAdsDownloaded);
    }

    void notifyAllAdsDownloaded() {
        for (final SlotListener listener : getSlotListenersCopy()) {
            listener.onAllAdsDownloaded();
        }
    }

    private List<PersistentListener> getPersistentListenersCopy() {
        return new ArrayList<>(mPersistentListeners);
    }

    private List<SlotListener> getSlotListenersCopy() {
        return new ArrayList<>(mSlotListeners);
    }

    @Override
    public void addPersistentListener(PersistentListener listener) {
        Assertions.assertMainThread();
        // Duplicates are not checked, so a listener added twice receives each event twice.
        mPersistentListeners.add(listener);
    }

    @Override
    public void addSlotListener(SlotListener listener) {
        Assertions.assertMainThread();
        mSlotListeners.add(listener);
    }

    @Override
    public void removePersistentListener(PersistentListener listener) {
        Assertions.assertMainThread();

        // Checking contains first makes removing an unregistered listener a silent no-op. remove
        // drops only the first occurrence of a duplicate.
        boolean containsListener = mPersistentListeners.contains(listener);
        if (containsListener) {
            if (mPersistentListeners.remove(listener)) {
                Log.debug("Persistent listener removed.");
            } else {
                Log.warn("Could not remove persistent listener.");
            }
        }
    }

    @Override
    public void removeSlotListener(SlotListener listener) {
        Assertions.assertMainThread();


        // Same removal rules as for persistent listeners.
        boolean containsListener = mSlotListeners.contains(listener);
        if (containsListener) {
            if (mSlotListeners.remove(listener)) {
                Log.debug("Slot listener removed.");
            } else {
                Log.warn("Could not remove slot listener.");
            }
        }
    }

    public interface SlotListener {
        void onAllAdsDownloaded();
    }

    @Override
    public Executor getExecutor() {
        return mExecutor;
    }

    // Blocks the calling thread until the ad states have been loaded.
    private void waitForInit() {
        // Polls every 100 ms. An interrupt is logged and swallowed, so the loop keeps waiting with
        // the interrupt status cleared. On the main thread this stalls the UI for as long as
        // loading takes.
        while (!mInitializationDone) {
            try {
                Thread.sleep(100);
                Log.debug("Waiting for init to complete");
            } catch (InterruptedException e) {
                Log.error(e.toString());
            }
        }
    }

    @Override
    public void deleteContainer(File dir) {
        waitForInit();

        if (mAdOperations == null) {
            Log.error("There has been an internal error in initializing AdManager.");
            return;
        }

        mAdOperations.deleteContainer(dir);
    }

    public String getApplicationIdentifier() {
        return mApplicationIdentifier;
    }

    private boolean isInternetConnectionAvailable() {
        return AndroidVersionUtils.isInternetConnectionAvailable(mConnectivityManager);
    }

    @Override
    public boolean copyMraid(String applicationIdentifier, File baseDir) {
        Log.debug("Copying MRAID...");

        File srcMraid = getMraidFile();
        // For example, identifier "news" and baseDir /x give the target /x/news/mraid.js.
        File targetMraid = new File(baseDir, applicationIdentifier + File.separator + "mraid.js");

        // A missing source or a failed copy returns false with a warning instead of throwing.
        if (!srcMraid.exists()) {
            Log.warn("Could not find MRAID from " + srcMraid.getPath());
            return false;
        }

        if (!Helpers.copyFile(srcMraid, targetMraid)) {
            Log.warn("Could not copy MRAID to " + targetMraid.getPath());
            return false;
        }

        return true;
    }

    private File getMraidFile() {
        return mMraidFiles.getMraidFile();
    }

    public void addUsageAnalyticsEvent(JSONArray namePath, JSONObject parameters) {
        addAnalyticsEvent("usage", namePath, parameters);
    }

    @Override
    public void addErrorAnalyticsEvent(JSONArray namePath, JSONObject parameters) {
        addAnalyticsEvent("error", namePath, parameters);
    }

    public void addAnalyticsEvent(String firstNamePart,
                                  JSONArray restOfNamePath,
                                  JSONObject parameters) {
        // Main thread only, and it blocks there until initialization completes.
        Assertions.assertMainThread();
        waitForInit();

        // An empty path is rejected before any JSON is built.
        if (restOfNamePath.length() == 0) {
            throw new IllegalArgumentException("Name path cannot be null or empty");
        }

        Event event;
        JSONObject json = new JSONObject();

        // The first part goes in front of the rest. For example, a usage event with
        // ["screen","open"] gets the name ["usage","screen","open"] plus the parameters object.
        JSONArray nameArray = new JSONArray().put(firstNamePart);
        try {
            for (int i = 0; i < restOfNamePath.length(); i++) {
                nameArray.put(restOfNamePath.get(i));
            }

            json.put("name", nameArray);
            json.put("parameters", parameters);
        } catch (JSONException e) {
            Log.error("Cannot create event", e);
            RichieErrorReporting.INSTANCE.sendErrorReport(e);
            return;
        }

        try {
            event = Event.createEventWithCurrentTimestamp(json);
        } catch (JSONException e) {
            Log.error("Cannot create event", e);
            RichieErrorReporting.INSTANCE.sendErrorReport(e);
            return;
        }

        mAnalyticsUploader.addAnalyticsEvent(event);
    }

    @SuppressWarnings("unused")
    public void getUserToken(final IAnalyticsUserTokenDownloader.TokenListener listener) {
        // Blocks until initialization completes, then hands the listener to the uploader.
        waitForInit();
        mAnalyticsUploader.getUserToken(listener);
    }

    @SuppressWarnings("unused")
    public String getGlobalPersistedParameter(final String key) {
        waitForInit();
        return mGlobalParametersStore.get(key);
    }

    @SuppressWarnings("unused")
    public void setGlobalPersistedParameter(final String key, final String value) {
        waitForInit();
        mGlobalParametersStore.set(key, value);
    }

    @SuppressWarnings("unused")
    public void clearGlobalPersistedParameters() {
        // Unlike get and set, clearing does not wait for initialization; the store is already
        // built in the constructor.
        mGlobalParametersStore.clear();
    }

    /**
     * Static, so it works without an instance. It deletes the data directory for the given
     * location, then the legacy cache directory, then the analytics database. Any exception, such
     * as EXTERNAL without an SD card, is logged and skips the remaining steps.
     */
    public static void reset(Application application, StorageOption location,
                             String applicationIdentifier) {
        Log.info("Deleting all Richie Ads content.");

        try {
            File file = baseDirForStorageOption(application, applicationIdentifier, location);
            if (Helpers.deleteDirectory(file)) {
                Log.debug("Data dir deleted.");
            } else {
                Log.warn("Could not delete data dir.");
            }

            file = getLegacyRichieDataDir(application);
            if (Helpers.deleteDirectory(file)) {
                Log.debug("Legacy data dir deleted.");
            } else {
                Log.warn("Could not delete legacy data dir.");
            }

            AnalyticsEventDatabaseHelper.deleteDatabase(application, applicationIdentifier);
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * Going to the foreground refreshes remote content and resumes analytics upload; going to the
     * background only pauses the upload.
     */
    public class ApplicationLifecycleListener implements ApplicationLifecycle.Callbacks {

        @Override
        public void onAppToForeground() {
            Log.debug("");
            refresh();
            mAnalyticsUploader.resume();
        }

        @Override
        public void onAppToBackground() {
            Log.debug("");
            mAnalyticsUploader.pause();
        }
    }

    public class SlotAdManagerListenerImpl implements SlotAdManager.Listener {
        @Override
        public void onAllAdsComplete() {
            // Moves completion of all slot ad downloads onto the main thread before slot listeners
            // hear of it.
            postAllAdsDownloaded();
        }

        @Override
        public void onAdSelectorInjected() {
        }
    }

    /**
     * Every callback defaults to a no-op, so subclasses override only the events they need. Calls
     * arrive on the main thread through the postOn* methods.
     */
    public abstract static class PersistentListener {
        public void onLoadStarted(String adIdentifier, File baseDir) {
        }

        public void onDownloadStarted(String adIdentifier, File baseDir) {
        }

        public void onDownloadProgress(String adIdentifier, File baseDir, long bytesDownloadedSoFar,
                                       long totalBytesToDownload) {
        }

        public void onLocalCopyStarted(String adIdentifier, File baseDir) {
        }

        public void onLoaded(String adIdentifier, File baseDir) {
        }

        public void onLoadFailed(String adIdentifier, File baseDir) {
        }
    }
}
