/*
 * Fetches a remote app config into memory and hands the body to an AppconfigStore, using an ETag
 * kept in SharedPreferences so the download can be conditional. The constructor builds one
 * in-memory URLDownload and wraps it in an EtagDownload bound to the queue. download() checks
 * connectivity first, then gives EtagDownload a delegate that reads, writes and clears the ETag
 * and reports a result to the caller's completion. The ETag is offered only while the store
 * already holds a config, and it is removed whenever the final result is FAILED, including when
 * the body cannot be stored.
 */
package fi.selbenix.common.appconfig;

import android.content.SharedPreferences;

import fi.selbenix.common.Log;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.interfaces.UrlDownloadFactory;
import fi.selbenix.common.networking.EtagDownload;
import fi.selbenix.common.networking.NetworkStateProvider;
import fi.selbenix.common.urldownload.URLDownload;

import java.net.URL;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class AppconfigDownload<T extends SdkConfig> {
    private final AppconfigStore<T> appconfigStore;
    private final SharedPreferences preferences;
    private final EtagDownload download;
    private final NetworkStateProvider networkStateProvider;

    public AppconfigDownload(URL url, UrlDownloadFactory downloadFactory, IUrlDownloadQueue downloadQueue, AppconfigStore<T> appconfigStore, SharedPreferences preferences, NetworkStateProvider networkStateProvider) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(downloadFactory, "downloadFactory");
        Intrinsics.checkNotNullParameter(downloadQueue, "downloadQueue");
        Intrinsics.checkNotNullParameter(appconfigStore, "appconfigStore");
        Intrinsics.checkNotNullParameter(preferences, "preferences");
        Intrinsics.checkNotNullParameter(networkStateProvider, "networkStateProvider");
        this.appconfigStore = appconfigStore;
        this.preferences = preferences;
        this.networkStateProvider = networkStateProvider;
        URLDownload downloadToMemory = downloadFactory.downloadToMemory(url);
        Intrinsics.checkNotNullExpressionValue(downloadToMemory, "downloadToMemory(...)");
        // One EtagDownload is built here and reused by every download() call on this instance.
        this.download = new EtagDownload(downloadToMemory, downloadQueue);
    }

    private static final String noInternetMessage() {
        return "Internet connection not available.";
    }

    public final void download(final Function1<? super EtagDownload.Result, Unit> completion) {
        Intrinsics.checkNotNullParameter(completion, "completion");
        // Without a connection the completion runs at once, on the calling thread, with FAILED;
        // nothing is queued and the stored ETag is left as it is.
        if (!this.networkStateProvider.isInternetConnectionAvailable()) {
            Log.debug(new Log.LogMessage() {
                @Override
                public String message() {
                    return noInternetMessage();
                }
            });
            completion.invoke(EtagDownload.Result.FAILED);
            return;
        }
        this.download.download(new EtagDownload.Delegate() {
            @Override
            public String getEtag() {
                String string;
                // With an empty store no ETag is sent, so the request cannot be answered with a
                // bare "unchanged" reply that would leave nothing to use.
                if (AppconfigDownload.this.appconfigStore.getAppconfig() != null) {
                    string = AppconfigDownload.this.preferences.getString("richieappconfigetag", null);
                } else {
                    string = null;
                }
                return string;
            }

            @Override
            public void setEtag(String eTag) {
                // apply() makes the new value visible in memory at once and writes it to disk
                // asynchronously.
                AppconfigDownload.this.preferences.edit().putString("richieappconfigetag", eTag).apply();
            }

            @Override
            public void onDownloadCompleted(URLDownload download, EtagDownload.Result result) {
                Intrinsics.checkNotNullParameter(download, "download");
                Intrinsics.checkNotNullParameter(result, "result");
                if (result == EtagDownload.Result.SUCCESS) {
                    String responseAsUTF8String = download.getResponseAsUTF8String();
                    // A SUCCESS with no body, or with a body that setAppConfig rejects by
                    // returning false, is downgraded to FAILED; other results pass through
                    // unchanged.
                    if (responseAsUTF8String == null || !AppconfigDownload.this.appconfigStore.setAppConfig(responseAsUTF8String)) {
                        result = EtagDownload.Result.FAILED;
                    }
                }
                if (result == EtagDownload.Result.FAILED) {
                    // Clearing the ETag after a failure makes the next attempt ask for a full body
                    // instead of relying on a config that was never stored.
                    AppconfigDownload.this.preferences.edit().remove("richieappconfigetag").apply();
                }
                completion.invoke(result);
            }
        });
    }
}
