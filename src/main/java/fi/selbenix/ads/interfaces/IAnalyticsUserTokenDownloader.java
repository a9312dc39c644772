package fi.selbenix.ads.interfaces;

/**
 * Downloads the user token that the ad analytics events carry; the listener hears of each
 * download.
 */
public interface IAnalyticsUserTokenDownloader {
    void setTokenListener(TokenListener listener);

    void fetchUserToken();

    interface TokenListener {
        void onReceivedToken(String token);

        void onFailedTokenDownload();
    }
}
