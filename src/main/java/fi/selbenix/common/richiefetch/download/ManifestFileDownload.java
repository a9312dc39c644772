/*
 * Produces one file at mDestinationPath and avoids network work when disk already holds it. start
 * records the listener, and preflightCheck on the filesystem executor reuses a finished
 * destination file or a matching file at mDownloadPath. Only otherwise does it get a fresh inner
 * download from the factory, on the callback queue, and start it with this object as listener.
 * When the inner download succeeds, the file's size is checked and it is renamed into
 * mDestinationPath before success is reported. Every listener event is posted to mCallbackQueue
 * and dropped while no listener is set.
 */
package fi.selbenix.common.richiefetch.download;

import fi.selbenix.common.interfaces.RunnableQueue;

import java.io.File;
import java.util.concurrent.Executor;

public class ManifestFileDownload implements IFileDownload, FileDownloadListener {
    private final RunnableQueue mCallbackQueue;
    private boolean mCancelled = false;
    private final String mDestinationPath;
    private final DownloadFactory mDownloadFactory;
    /**
     * Expected byte length. -1 means unknown and turns off every size comparison.
     */
    private final long mDownloadSize;
    /**
     * Where the inner download writes before the file is moved to mDestinationPath. A file left
     * here by an earlier run may be reused.
     */
    private final String mDownloadPath;
    private final Executor mFilesystemExecutor;
    /**
     * Created only in startActualDownload, so it stays null when an existing file satisfies the
     * request, and cancel then has nothing to forward to.
     */
    private IFileDownload mFileDownload;
    private FileDownloadListener mListener;

    /**
     * Called on the callback queue each time a network transfer is needed, and must return a new,
     * unstarted download.
     */
    public interface DownloadFactory {
        IFileDownload getDownload();
    }

    public ManifestFileDownload(String destinationPath, String downloadPath, long downloadSize, DownloadFactory downloadFactory, Executor filesystemExecutor, RunnableQueue callbackQueue) {
        this.mDestinationPath = destinationPath;
        this.mDownloadPath = downloadPath;
        this.mDownloadSize = downloadSize;
        this.mDownloadFactory = downloadFactory;
        this.mFilesystemExecutor = filesystemExecutor;
        this.mCallbackQueue = callbackQueue;
    }

    /**
     * Local checks always report code -1 with a null exception, while failures from the inner
     * download keep their own code and exception. Nothing is posted if start was never called.
     */
    private void failed(int code, Exception exception) {
        if (this.mListener == null) {
            return;
        }
        this.mCallbackQueue.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ManifestFileDownload.this.mListener.onFailedDownload(ManifestFileDownload.this, code, exception);
            }
        });
    }

    /**
     * Runs on the filesystem executor. With mDownloadSize 2048, a 2000-byte file fails with -1;
     * with -1 any length passes and goes on to the rename into mDestinationPath.
     */
    private void fileDownloaded(final String path) {
        this.mFilesystemExecutor.execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                File file = new File(path);
                if (file.length() != ManifestFileDownload.this.mDownloadSize && ManifestFileDownload.this.mDownloadSize != -1) {
                    ManifestFileDownload.this.failed(-1, null);
                    return;
                }
                File destinationFile = new File(ManifestFileDownload.this.mDestinationPath);
                // Missing parent directories are created first. This needs mDestinationPath to
                // have a parent, because getParentFile returns null for a bare name.
                if (!destinationFile.getParentFile().exists() && !destinationFile.getParentFile().mkdirs()) {
                    ManifestFileDownload.this.failed(-1, null);
                } else if (!file.renameTo(destinationFile)) {
                    ManifestFileDownload.this.failed(-1, null);
                } else {
                    ManifestFileDownload.this.successfulFileDownload(ManifestFileDownload.this.mDestinationPath);
                }
            }
        });
    }

    /**
     * Used by preflightCheck to report a file found complete on disk as full progress (size of
     * size) before success. It posts the same event as onDownloadProgress below.
     */
    private void notifyReceivedBytes(long bytesDownloaded, long totalBytes) {
        if (this.mListener == null) {
            return;
        }
        this.mCallbackQueue.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ManifestFileDownload.this.mListener.onDownloadProgress(ManifestFileDownload.this, bytesDownloaded, totalBytes);
            }
        });
    }

    /**
     * Passes progress from the inner download on unchanged, posted to the callback queue.
     */
    private void onDownloadProgress(final long bytesDownloaded, final long totalBytes) {
        if (this.mListener == null) {
            return;
        }
        this.mCallbackQueue.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ManifestFileDownload.this.mListener.onDownloadProgress(ManifestFileDownload.this, bytesDownloaded, totalBytes);
            }
        });
    }

    private void onStart() {
        if (this.mListener == null) {
            return;
        }
        this.mCallbackQueue.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ManifestFileDownload.this.mListener.onStart(ManifestFileDownload.this);
            }
        });
    }

    /**
     * Runs on the filesystem executor and decides whether any transfer is needed. It does not read
     * mCancelled, so these checks can still report after cancel.
     */
    private void preflightCheck() {
        this.mFilesystemExecutor.execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                File file = new File(ManifestFileDownload.this.mDestinationPath);
                if (file.exists()) {
                    // With mDownloadSize 1000, a 1000-byte destination is reused and reported as
                    // 1000 of 1000 then success, while a 900-byte one is deleted and downloaded
                    // again. With -1 any existing destination is reused with no progress event.
                    if (ManifestFileDownload.this.mDownloadSize != -1 && file.length() != ManifestFileDownload.this.mDownloadSize) {
                        file.delete();
                        ManifestFileDownload.this.startActualDownload();
                        return;
                    }
                    long size = ManifestFileDownload.this.mDownloadSize;
                    if (size > 0) {
                        ManifestFileDownload.this.notifyReceivedBytes(size, size);
                    }
                    ManifestFileDownload.this.successfulFileDownload(ManifestFileDownload.this.mDestinationPath);
                    return;
                }
                // With no finished file, the download path is checked. With size -1 any file is
                // moved into place; a file of exactly mDownloadSize gets full progress and is
                // moved; any other length is deleted and fetched again, or fails with -1 if the
                // delete fails.
                File downloadFile = new File(ManifestFileDownload.this.mDownloadPath);
                if (downloadFile.exists()) {
                    long length = downloadFile.length();
                    if (ManifestFileDownload.this.mDownloadSize == -1) {
                        ManifestFileDownload.this.fileDownloaded(ManifestFileDownload.this.mDownloadPath);
                    } else if (length == ManifestFileDownload.this.mDownloadSize) {
                        long size = ManifestFileDownload.this.mDownloadSize;
                        ManifestFileDownload.this.notifyReceivedBytes(size, size);
                        ManifestFileDownload.this.fileDownloaded(ManifestFileDownload.this.mDownloadPath);
                    } else if (downloadFile.delete()) {
                        ManifestFileDownload.this.startActualDownload();
                    } else {
                        ManifestFileDownload.this.failed(-1, null);
                    }
                } else {
                    ManifestFileDownload.this.startActualDownload();
                }
            }
        });
    }

    /**
     * Skipped if cancel ran while the disk checks were pending. Otherwise the inner download
     * reports back through this object's listener methods.
     */
    private void startActualDownload() {
        this.mCallbackQueue.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (ManifestFileDownload.this.mCancelled) {
                    return;
                }
                ManifestFileDownload.this.mFileDownload = ManifestFileDownload.this.mDownloadFactory.getDownload();
                ManifestFileDownload.this.mFileDownload.start(ManifestFileDownload.this);
            }
        });
    }

    private void successfulFileDownload(final String path) {
        if (this.mListener == null) {
            return;
        }
        this.mCallbackQueue.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // The code is always -1 here, whether the file was reused or freshly fetched.
                ManifestFileDownload.this.mListener.onSucceedDownloadToPath(ManifestFileDownload.this, path, -1);
            }
        });
    }

    @Override // fi.selbenix.common.richiefetch.download.IFileDownload
    public void cancel() {
        // The flag stops a pending startActualDownload, and cancel is forwarded only if the inner
        // download already exists.
        this.mCancelled = true;
        IFileDownload fileDownload = this.mFileDownload;
        if (fileDownload == null) {
            return;
        }
        fileDownload.cancel();
    }

    @Override // fi.selbenix.common.richiefetch.download.FileDownloadListener
    public void onDownloadProgress(IFileDownload download, long bytesDownloaded, long totalBytes) {
        onDownloadProgress(bytesDownloaded, totalBytes);
    }

    @Override // fi.selbenix.common.richiefetch.download.FileDownloadListener
    public void onFailedDownload(IFileDownload download, int code, Exception exception) {
        failed(code, exception);
    }

    @Override // fi.selbenix.common.richiefetch.download.FileDownloadListener
    public void onStart(IFileDownload download) {
        onStart();
    }

    @Override // fi.selbenix.common.richiefetch.download.FileDownloadListener
    public void onSucceedDownloadToPath(IFileDownload download, String path, int code) {
        // The reported path is checked and moved rather than reported directly, and the inner code
        // is dropped.
        fileDownloaded(path);
    }

    @Override // fi.selbenix.common.richiefetch.download.IFileDownload
    public void start(FileDownloadListener fileDownloadListener) {
        // Once cancelled, start stores no listener, so no callback is ever posted.
        if (this.mCancelled) {
            return;
        }
        // Must be set before preflightCheck, since every report method returns early while the
        // listener is null.
        this.mListener = fileDownloadListener;
        preflightCheck();
    }
}
