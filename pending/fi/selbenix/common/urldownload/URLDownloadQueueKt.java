package fi.selbenix.common.urldownload;

import fi.selbenix.common.interfaces.UrlDownloadFactory;

import java.io.File;
import java.net.URL;

public final class URLDownloadQueueKt {
	/**
	 * Each call returns a new factory; the method called chooses between a file download and an
	 * in-memory one.
	 */
	static UrlDownloadFactory defaultUrlDownloadFactory() {
		return new UrlDownloadFactory() {
			@Override
			public URLDownload downloadToFile(URL nsURL, File destinationPath) {
				return new URLDownload(nsURL, destinationPath);
			}

			@Override
			public URLDownload downloadToMemory(URL nsURL) {
				return new URLDownload(nsURL);
			}
		};
	}
}
