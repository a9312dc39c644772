/*
 * start keeps the delegate and asks the ManifestProvider for the manifest. onManifest turns the
 * manifest into a FilesDownload through the DownloadSession and forwards that download's file,
 * progress and completion callbacks to the delegate. A failed manifest, a rejected path and the
 * files download's completion all end in finish, which tells the delegate and then runs the
 * completion.
 */
package fi.selbenix.common.richiefetch.download;

import fi.selbenix.common.richiefetch.manifest.Manifest;
import fi.selbenix.common.richiefetch.manifest.ManifestFile;

/**
 * One manifest download: gets the manifest from its provider, then downloads its files through the
 * session, telling the delegate; the completion runs once at the end, whatever the outcome.
 */
public class Download {
    private final ManifestProvider mManifestProvider;
    private final DownloadSession mSession;
    private final Runnable mCompletion;
    private DownloadDelegate mDelegate;

    public interface DownloadDelegate {
        void onDownloadSuccess(Download download);

        void onDownloadProgress(Download download, long downloadedBytes, long totalBytes);

        void onFileDownloadedToRelativePath(Download download, String fileRelativePath);

        void onDownloadFail(Download download, Exception exception);
    }

    public Download(ManifestProvider manifestProvider, DownloadSession session, Runnable completion) {
        mManifestProvider = manifestProvider;
        mSession = session;
        mCompletion = completion;
    }

    public void start(DownloadDelegate delegate) {
        mDelegate = delegate;
        mManifestProvider.start(this::onManifest);
    }

    private void onManifest(Manifest manifest, boolean success) {
        // A null manifest counts as a failure even when the provider reports success.
        if (!success || manifest == null) {
            finish(false, new Exception("Manifest download failed"));
            return;
        }
        FilesDownload filesDownload;
        try {
            filesDownload = mSession.filesDownload(manifest);
        } catch (IllegalArgumentException e) {
            finish(false, e);
            return;
        }
        filesDownload.start(new FilesDownload.Listener() {
            @Override
            public void onFileDownloaded(ManifestFile file) {
                // The delegate gets the file's path relative to the files folder, not the absolute
                // target.
                mDelegate.onFileDownloadedToRelativePath(Download.this, file.getPath());
            }

            @Override
            public void onProgress(long downloadedBytes, long totalBytes) {
                mDelegate.onDownloadProgress(Download.this, downloadedBytes, totalBytes);
            }

            @Override
            public void onComplete(boolean success, Exception exception) {
                finish(success, exception);
            }
        });
    }

    private void finish(boolean success, Exception exception) {
        if (success) {
            mDelegate.onDownloadSuccess(this);
        } else {
            mDelegate.onDownloadFail(this, exception);
        }
        // Runs only after the delegate has been told, so the delegate sees the result first.
        mCompletion.run();
    }
}
