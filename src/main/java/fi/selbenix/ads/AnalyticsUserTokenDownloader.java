package fi.selbenix.ads;

import fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader;
import fi.selbenix.common.interfaces.AppdataNetworking;

/**
 * Stand-in for the ad service's analytics user token download: the ad analytics server cannot
 * be had, so every fetch reports a failed download to the listener.
 */
final class AnalyticsUserTokenDownloader implements IAnalyticsUserTokenDownloader {
    private TokenListener mTokenListener;

    AnalyticsUserTokenDownloader(String tokenUrl, AppdataNetworking appdataNetworking) {
    }

    @Override
    public void setTokenListener(TokenListener listener) {
        mTokenListener = listener;
    }

    @Override
    public void fetchUserToken() {
        if (mTokenListener != null) {
            mTokenListener.onFailedTokenDownload();
        }
    }
}
