package fi.selbenix.ads;

import android.app.Application;

import fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader;
import fi.selbenix.common.interfaces.AppdataNetworking;

import java.util.concurrent.Executor;

/**
 * Stand-in for the ad service's analytics upload: the events go to the AnalyticsEventStore
 * (made on the background executor when started), and nothing is uploaded, as the ad analytics
 * server cannot be had.
 */
final class AnalyticsUploader {
    private final String mApplicationIdentifier;
    private final IAnalyticsUserTokenDownloader mTokenDownloader;
    private final Executor mMainExecutor;
    private final Executor mBackgroundExecutor;
    // Set on the background executor, which runs its tasks in order, so every later task sees it.
    private AnalyticsEventStore mEventStore;

    AnalyticsUploader(String applicationIdentifier, IAnalyticsUserTokenDownloader tokenDownloader,
                      Executor mainExecutor, Executor backgroundExecutor, String eventsUrl,
                      AppdataNetworking appdataNetworking) {
        mApplicationIdentifier = applicationIdentifier;
        mTokenDownloader = tokenDownloader;
        mMainExecutor = mainExecutor;
        mBackgroundExecutor = backgroundExecutor;
    }

    void start(Application application) {
        mBackgroundExecutor.execute(() -> mEventStore = new AnalyticsEventStore(application,
                mMainExecutor, mBackgroundExecutor, mApplicationIdentifier, mTokenDownloader));
    }

    void pause() {
    }

    void resume() {
    }

    void invalidate() {
    }

    void addAnalyticsEvent(Event event) {
        mBackgroundExecutor.execute(() -> mEventStore.addEvent(event));
    }

    void getUserToken(IAnalyticsUserTokenDownloader.TokenListener listener) {
        mBackgroundExecutor.execute(() -> mMainExecutor.execute(() -> mEventStore.getUserToken(listener)));
    }
}
