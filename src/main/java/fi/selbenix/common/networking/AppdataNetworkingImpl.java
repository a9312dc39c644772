/*
 * Builds URL downloads that carry identifying request headers and passes queueing, cancellation,
 * prioritising and concurrency limits to one URLDownloadQueue tied to the application context.
 * downloadToFile and downloadToMemory only create and configure a URLDownload; nothing is queued
 * until the caller hands it to queueDownload. The object also acts as its own UrlDownloadFactory.
 */
package fi.selbenix.common.networking;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import fi.selbenix.common.UserAgent;
import fi.selbenix.common.interfaces.AppdataNetworking;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.interfaces.UrlDownloadFactory;
import fi.selbenix.common.urldownload.URLDownload;
import fi.selbenix.common.urldownload.URLDownloadQueue;

import java.io.File;
import java.net.URL;

public class AppdataNetworkingImpl implements AppdataNetworking {
    private static final String HEADER_SDK_DEBUG = "Richie-SDK-Debug";
    private static final String HEADER_SDK_PLATFORM = "Richie-SDK-Platform";
    private static final String HEADER_SDK_PLATFORM_VERSION = "Richie-SDK-Platform-Version";
    private static final String HEADER_SDK_VERSION = "Richie-SDK-Version";
    private static final String HEADER_USER_AGENT = "User-Agent";
    private final IUrlDownloadQueue mDownloadQueue;
    private Application mApplication;

    @Override
    public void queueDownload(URLDownload download) {
        mDownloadQueue.queueDownload(download);
    }

    @Override
    public void queueDownload(URLDownload download, boolean syncWithWorkManager) {
        mDownloadQueue.queueDownload(download, syncWithWorkManager);
    }

    public AppdataNetworkingImpl(Context context) {
        mDownloadQueue = new URLDownloadQueue("fi.selbenix.appdata.queue", context);
        // Only the application context is kept, so no shorter-lived context such as an Activity is
        // held; the cast throws ClassCastException if that context is not an Application.
        mApplication = (Application) context.getApplicationContext();
    }

    /**
     * Every download built here gets four headers: the user agent from UserAgent, the SDK version
     * as a decimal string, the fixed platform name android, and the OS release string from
     * Build.VERSION.RELEASE.
     */
    private void configureURLDownload(URLDownload download) {
        download.setRequestHeader("User-Agent", getUserAgent());
        download.setRequestHeader("Richie-SDK-Version", getSdkVersion());
        download.setRequestHeader("Richie-SDK-Platform", getSdkPlatform());
        download.setRequestHeader("Richie-SDK-Platform-Version", getSdkPlatformVersion());
    }

    private static String getSdkPlatform() {
        return "android";
    }

    private static String getSdkPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    private static String getSdkVersion() {
        // Integer.toString yields the constant's decimal digits unchanged, so the header value is
        // exactly that nine-digit number.
        return Integer.toString(202404014);
    }

    private String getUserAgent() {
        return UserAgent.INSTANCE.getUserAgent(mApplication);
    }

    @Override
    public void cancelAllDownloads() {
        mDownloadQueue.cancelAllDownloads();
    }

    @Override
    public URLDownload downloadToFile(URL url, File file) {
        URLDownload download = new URLDownload(url, file);
        configureURLDownload(download);
        return download;
    }

    @Override
    public URLDownload downloadToMemory(URL url) {
        URLDownload download = new URLDownload(url);
        configureURLDownload(download);
        return download;
    }

    @Override
    public UrlDownloadFactory getUrlDownloadFactory() {
        // Returning this works because the same object provides downloadToFile and
        // downloadToMemory, so a caller asking for a factory still gets downloads with the headers
        // set.
        return this;
    }

    @Override
    public void prioritizeDownloadWithCancellationOfPreviousInstances(URLDownload download) {
        mDownloadQueue.prioritizeDownloadWithCancellationOfPreviousInstances(download);
    }

    @Override
    public void setMaxConcurrentDownloads(int n) {
        mDownloadQueue.setMaxConcurrentDownloads(n);
    }
}
