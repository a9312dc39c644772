/*
 * Provides a parsed Manifest and reuses a copy stored on disk before fetching. start moves to the
 * filesystem executor, and a manifest already persisted at mDestinationPath is reported without
 * any network request. Otherwise the injected file download is started with this object as its
 * listener; the downloaded file is read, parsed against a base URL derived from mManifestUrl,
 * persisted and then reported. Disk work runs on mFileSystemExecutor, while success, failure and
 * the start of the download are posted to mCallbackQueue.
 */
package fi.selbenix.common.richiefetch.download;

import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.interfaces.RunnableQueue;
import fi.selbenix.common.richiefetch.manifest.Manifest;
import fi.selbenix.common.richiefetch.manifest.ManifestParser;
import fi.selbenix.common.richiefetch.manifest.ManifestPersistence;

import java.io.File;
import java.net.URI;
import java.util.concurrent.Executor;

public class ManifestDownload implements FileDownloadListener, ManifestProvider {
    /**
     * Set by cancel. It is checked by start, before the network download begins and before a
     * success is delivered; the failure paths do not read it.
     */
    private boolean mCanceled = false;
    /**
     * Stays null until start. onSuccess, onFail and onFailedDownload return without reporting
     * while it is null.
     */
    private Completion mCompletion;
    private final RunnableQueue mCallbackQueue;
    private final String mDestinationPath;
    private final Executor mFileSystemExecutor;
    private final IFileDownload mManifestFileDownload;
    private final String mManifestUrl;

    public ManifestDownload(IFileDownload manifestFileDownload, String manifestUrl, String destinationPath, Executor fileSystemExecutor, RunnableQueue callbackQueue) {
        this.mManifestFileDownload = manifestFileDownload;
        this.mManifestUrl = manifestUrl;
        this.mDestinationPath = destinationPath;
        this.mFileSystemExecutor = fileSystemExecutor;
        this.mCallbackQueue = callbackQueue;
    }

    /**
     * Reached after two hops onto the filesystem executor. Only when no stored manifest parses
     * does the network download start, and that start is posted to the callback queue and skipped
     * if cancel ran in between.
     */
    private void checkForExistingDownloadedManifest() {
        this.mFileSystemExecutor.execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                Manifest storedManifest = ManifestPersistence.parseManifestFromPath(ManifestDownload.this.mDestinationPath);
                if (storedManifest == null) {
                    ManifestDownload.this.mCallbackQueue.post(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            if (ManifestDownload.this.mCanceled) {
                                return;
                            }
                            ManifestDownload.this.mManifestFileDownload.start(ManifestDownload.this);
                        }
                    });
                } else {
                    ManifestDownload.this.onSuccess(storedManifest);
                }
            }
        });
    }

    /**
     * Runs on the callback queue. This is the last cancel gate, so a manifest that arrives after
     * cancel is dropped and the completion is never called for it.
     */
    private void completeWithManifest(Manifest manifest) {
        if (this.mCanceled) {
            return;
        }
        this.mCompletion.onComplete(manifest, true);
    }

    private void onFail() {
        if (this.mCompletion == null) {
            return;
        }
        // Failure is reported as a null manifest with false, always through the callback queue.
        this.mCallbackQueue.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ManifestDownload.this.mCompletion.onComplete(null, false);
            }
        });
    }

    private void onSuccess(final Manifest manifest) {
        if (this.mCompletion == null) {
            return;
        }
        this.mCallbackQueue.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ManifestDownload.this.completeWithManifest(manifest);
            }
        });
    }

    /**
     * Runs on the filesystem executor with the path reported by the file download. Unreadable or
     * empty content fails before the delete, so that file stays on disk. Otherwise the file is
     * removed before parsing, whatever the outcome, and a failed delete is only logged.
     */
    private void parseDownloadedManifest(String path) {
        File file = new File(path);
        String contents = Helpers.loadStringFromDisk(file);
        if (contents == null || contents.isEmpty()) {
            onFail();
            return;
        }
        boolean deleteFailed = !file.delete();
        if (deleteFailed) {
            Log.error("Failed deleting temporal file at path: " + path);
        }
        try {
            URI uri = new URI(this.mManifestUrl);
            // For a URL with path /a/b/manifest.json the base has path /a/b/. For path /a/b/ the
            // trailing slash selects "..", giving /a/.
            String baseUrl = uri.resolve(uri.getPath().endsWith("/") ? ".." : ".").toString();
            Manifest manifest = ManifestParser.parseManifest(contents, baseUrl);
            if (manifest == null) {
                Log.error("Unable to parse manifest");
                onFail();
                return;
            }
            // Success is reported only after the raw text and base URL are written to
            // mDestinationPath, which is what checkForExistingDownloadedManifest reads on a later
            // start. A failed write reports failure even though the manifest parsed.
            if (ManifestPersistence.writeManifestData(contents, baseUrl, this.mDestinationPath)) {
                onSuccess(manifest);
            } else {
                onFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onFail();
        }
    }

    @Override // fi.selbenix.common.richiefetch.download.ManifestProvider
    public void cancel() {
        // Setting the flag before cancelling the inner download lets already queued callbacks that
        // check it stop, even if the transfer has finished.
        this.mCanceled = true;
        this.mManifestFileDownload.cancel();
    }

    @Override // fi.selbenix.common.richiefetch.download.FileDownloadListener
    public void onDownloadProgress(IFileDownload download, long bytesDownloaded, long totalBytes) {
    }

    @Override // fi.selbenix.common.richiefetch.download.FileDownloadListener
    public void onFailedDownload(IFileDownload download, int code, Exception exception) {
        // Unlike onFail, this calls the completion directly on the thread delivering the failure,
        // without posting to mCallbackQueue. The code and exception are not passed on.
        Completion completion = this.mCompletion;
        if (completion == null) {
            return;
        }
        completion.onComplete(null, false);
    }

    @Override // fi.selbenix.common.richiefetch.download.FileDownloadListener
    public void onStart(IFileDownload download) {
    }

    @Override // fi.selbenix.common.richiefetch.download.FileDownloadListener
    public void onSucceedDownloadToPath(IFileDownload download, String path, int code) {
        // Reading, parsing and persisting are moved to the filesystem executor, so this listener
        // callback returns at once.
        this.mFileSystemExecutor.execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ManifestDownload.this.parseDownloadedManifest(path);
            }
        });
    }

    @Override // fi.selbenix.common.richiefetch.download.ManifestProvider
    public void start(Completion completion) {
        // A cancelled instance ignores start, and the completion is then never stored or called.
        if (this.mCanceled) {
            return;
        }
        this.mCompletion = completion;
        this.mFileSystemExecutor.execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ManifestDownload.this.checkForExistingDownloadedManifest();
            }
        });
    }
}
