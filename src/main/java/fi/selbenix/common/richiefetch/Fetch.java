/*
 * Coordinates manifest-driven downloads under a base folder. A manifest is either supplied in
 * memory or fetched from a JSON URL into a temporary file, then registered in a ManifestRegistry
 * stored in Registry.store, and its files are fetched through a factory chain built once at
 * construction. That chain puts a disk-checking layer given the registry over the plain file
 * download factory, adds deduplication into a DownloadedFiles folder, and sends each file through
 * a ManifestFileDownload with its own temporary path. Each started download holds a UUID token.
 * When the last token is removed, a task posted ten minutes later passes the emptying of the temp
 * and partial-download folders to the file-system executor.
 */
package fi.selbenix.common.richiefetch;

import fi.selbenix.common.ExecutorPool;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.async.RunnableHandlerQueue;
import fi.selbenix.common.files.AtomicFileDataStore;
import fi.selbenix.common.files.RelativePathFactory;
import fi.selbenix.common.interfaces.AppdataNetworking;
import fi.selbenix.common.interfaces.RunnableQueue;
import fi.selbenix.common.richiefetch.download.DeduplicationDownloader;
import fi.selbenix.common.richiefetch.download.DiskCheckingFileDownloadFactory;
import fi.selbenix.common.richiefetch.download.Download;
import fi.selbenix.common.richiefetch.download.DownloadSession;
import fi.selbenix.common.richiefetch.download.FileDownloadFactory;
import fi.selbenix.common.richiefetch.download.IFileDownload;
import fi.selbenix.common.richiefetch.download.IFileDownloadFactory;
import fi.selbenix.common.richiefetch.download.IManifestFileDownloadFactory;
import fi.selbenix.common.richiefetch.download.ManifestDelegateProvider;
import fi.selbenix.common.richiefetch.download.ManifestDownload;
import fi.selbenix.common.richiefetch.download.ManifestFileDownload;
import fi.selbenix.common.richiefetch.download.ManifestProvider;
import fi.selbenix.common.richiefetch.manifest.Manifest;
import fi.selbenix.common.richiefetch.manifest.ManifestRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

public class Fetch {
    private final File mBaseDir;
    private final AppdataNetworking mAppdataNetworking;
    private final File mTempDir;
    private final Executor mFileSystemExecutor;
    private final RunnableQueue mCallbackQueue;
    private final RunnableQueue mBackgroundQueue;
    private final RunnableQueue mCleanUpQueue;
    /**
     * Tokens of downloads that have started and not yet completed; the delayed cleanup is posted
     * when this list becomes empty.
     */
    private final List<UUID> mDownloadTokens = new ArrayList<>();

    /**
     * Null when the three-argument constructor is used; getFileDownloadFactory then builds a
     * default factory.
     */
    private IFileDownloadFactory mFileDownloadFactory;
    private ManifestRegistry mRegistry;
    private IManifestFileDownloadFactory mDeduplicationDownloader;
    private File mDownloadedFilesDir;
    private File mPartialDownloadDir;

    public Fetch(File baseDir, File tempDir, AppdataNetworking appdataNetworking) {
        mBaseDir = baseDir;
        mTempDir = tempDir;
        // initRegistry must run before initDownloaders, which passes mRegistry to the
        // disk-checking factory.
        initRegistry();
        mAppdataNetworking = appdataNetworking;
        mFileSystemExecutor = ExecutorPool.INSTANCE.getFsExecutor();
        mCallbackQueue = new RunnableHandlerQueue().newQueue();
        mBackgroundQueue = new RunnableHandlerQueue().newQueue();
        mCleanUpQueue = new RunnableHandlerQueue().newQueue();
        // initFolders must also come before initDownloaders, which reads mDownloadedFilesDir.
        initFolders();
        initDownloaders();
    }

    public Download startDownloadingManifest(
            Manifest manifest,
            String filesDestinationFolderPath,
            Download.DownloadDelegate delegate,
            boolean cacheResponse
    ) {
        // Wraps an in-memory manifest in a provider: start registers it as ephemeral for the files
        // folder and reports success at once, unless cancel was called first.
        ManifestProvider manifestProvider =
                new ManifestDelegateProvider(new ManifestDelegateProvider.Delegate() {
                    private boolean mCancelled;

                    @Override
                    public void cancel() {
                        mCancelled = true;
                    }

                    @Override
                    public void start(ManifestProvider.Completion completion) {
                        // The flag only stops a start that has not yet run; cancelling afterwards
                        // does not undo the registration.
                        if (mCancelled) return;

                        mRegistry.registerEphemeralManifest(manifest, filesDestinationFolderPath);
                        completion.onComplete(manifest, true);
                    }
                });

        return startDownload(manifestProvider, filesDestinationFolderPath, delegate, cacheResponse);
    }

    public Download startDownloadingManifest(
            Manifest manifest,
            String filesDestinationFolderPath,
            Download.DownloadDelegate delegate
    ) {
        return startDownloadingManifest(manifest, filesDestinationFolderPath, delegate, false);
    }

    public Download startDownloadingManifest(
            String remoteJsonURL,
            String destinationPath,
            String filesDestinationFolderPath,
            Download.DownloadDelegate delegate,
            boolean cacheManifest
    ) {
        // The manifest JSON is fetched into a randomly named file in the temp folder, which the
        // scheduled cleanup later empties; ManifestDownload receives both that download and the
        // final destinationPath.
        File dest = new File(mTempDir, UUID.randomUUID().toString());
        IFileDownload manifestFileDownload =
                getFileDownloadFactory().getFileDownload(
                        remoteJsonURL,
                        dest.getAbsolutePath(),
                        cacheManifest
                );

        // The factory may give no download, and then no Download is started and callers receive
        // null.
        if (manifestFileDownload == null) return null;

        final ManifestDownload manifestDownload = new ManifestDownload(
                manifestFileDownload,
                remoteJsonURL,
                destinationPath,
                mFileSystemExecutor,
                mCallbackQueue
        );

        ManifestProvider manifestProvider = new ManifestProvider() {
            @Override
            public void cancel() {
                manifestDownload.cancel();
            }

            @Override
            public void start(Completion completion) {
                manifestDownload.start((manifest, success) -> {
                    // Only a successful download registers the manifest, read from
                    // destinationPath, for the files folder; the completion is called in both
                    // cases with the same success flag.
                    if (success) {
                        mRegistry.registerManifestFromPath(destinationPath, filesDestinationFolderPath);
                    }

                    completion.onComplete(manifest, success);
                });
            }
        };

        // cacheManifest is used both for the manifest fetch and as cacheMetaData for the
        // DownloadSession.
        return startDownload(manifestProvider, filesDestinationFolderPath, delegate, cacheManifest);
    }

    public Download startDownloadingManifest(
            String remoteJsonURL,
            String destinationPath,
            String filesDestinationFolderPath,
            Download.DownloadDelegate delegate
    ) {
        return startDownloadingManifest(remoteJsonURL, destinationPath, filesDestinationFolderPath, delegate, false);
    }

    /**
     * Takes the executor, queues and file download factory from the caller instead of the
     * defaults. mFileDownloadFactory is set before initDownloaders so that the chain is built on
     * the given factory.
     */
    public Fetch(
            File baseDir,
            File tempDir,
            AppdataNetworking appdataNetworking,
            Executor fileSystemExecutor,
            RunnableQueue callbackQueue,
            RunnableQueue backgroundQueue,
            RunnableQueue cleanUpQueue,
            IFileDownloadFactory fileDownloadFactory
    ) {
        mBaseDir = baseDir;
        mTempDir = tempDir;
        initRegistry();
        mAppdataNetworking = appdataNetworking;
        mFileSystemExecutor = fileSystemExecutor;
        mCallbackQueue = callbackQueue;
        mBackgroundQueue = backgroundQueue;
        mCleanUpQueue = cleanUpQueue;
        mFileDownloadFactory = fileDownloadFactory;
        initFolders();
        initDownloaders();
    }

    private IFileDownloadFactory getFileDownloadFactory() {
        // Without an injected factory, each call builds a new FileDownloadFactory, so
        // initDownloaders and each manifest URL fetch use separate instances.
        return (mFileDownloadFactory != null)
                ? mFileDownloadFactory
                : new FileDownloadFactory(mAppdataNetworking, mBackgroundQueue);
    }

    private void initDownloaders() {
        IFileDownloadFactory fileDownloadFactory = getFileDownloadFactory();
        // The innermost step turns each manifest file into a ManifestFileDownload over the plain
        // factory, with partial data kept under PartiallyDownloadedFiles.
        IManifestFileDownloadFactory fileDownloadManager =
                (url, relativePath, size, destinationPath, isWorkManagerDownloadEnabled) ->
                        createFileDownload(fileDownloadFactory, url, relativePath, size, destinationPath, isWorkManagerDownloadEnabled);

        DiskCheckingFileDownloadFactory manifestFileDownloadFactory =
                new DiskCheckingFileDownloadFactory(
                        fileDownloadManager,
                        mRegistry,
                        mFileSystemExecutor,
                        mCallbackQueue
                );

        // Deduplication works against the absolute path of DownloadedFiles, on the same executor
        // and callback queue as the other layers.
        DeduplicationDownloader dedupDownloader = new DeduplicationDownloader(
                manifestFileDownloadFactory,
                mDownloadedFilesDir.getAbsolutePath(),
                mFileSystemExecutor,
                mCallbackQueue
        );

        // This outermost factory is handed to every DownloadSession; each file again goes through
        // a ManifestFileDownload, this time with a random temp path.
        mDeduplicationDownloader =
                (url, relativePath, size, destinationPath, isWorkManagerDownloadEnabled) ->
                        createDeduplicatedFileDownload(dedupDownloader, url, relativePath, size, destinationPath, isWorkManagerDownloadEnabled);
    }

    private void initFolders() {
        mDownloadedFilesDir = new File(mBaseDir, "DownloadedFiles");
        mPartialDownloadDir = new File(mBaseDir, "PartiallyDownloadedFiles");
    }

    private void initRegistry() {
        // The registry persists to Registry.store in the base folder and resolves paths relative
        // to that folder.
        AtomicFileDataStore file = new AtomicFileDataStore(new File(mBaseDir, "Registry.store"));
        RelativePathFactory relativePathFactory = new RelativePathFactory(mBaseDir.getAbsolutePath());
        mRegistry = new ManifestRegistry(file, relativePathFactory);
    }

    private IFileDownload createFileDownload(
            IFileDownloadFactory downloadFactory,
            String url,
            String relativePath,
            long size,
            String destinationPath,
            boolean isWorkManagerDownloadEnabled
    ) {
        // The underlying download is created only when ManifestFileDownload invokes this factory,
        // not when the ManifestFileDownload is built.
        ManifestFileDownload.DownloadFactory factory =
                () -> downloadFactory.getFileDownload(
                        url,
                        destinationPath,
                        isWorkManagerDownloadEnabled
                );

        // relativePath is resolved under the partial-download folder, so img/a.png maps to
        // baseDir/PartiallyDownloadedFiles/img/a.png.
        File partialFileDownloadPath = new File(mPartialDownloadDir, relativePath);
        return new ManifestFileDownload(
                destinationPath,
                partialFileDownloadPath.getAbsolutePath(),
                size,
                factory,
                mFileSystemExecutor,
                mCallbackQueue
        );
    }

    private IFileDownload createDeduplicatedFileDownload(
            DeduplicationDownloader dedupDownloader,
            String url,
            String relativePath,
            long size,
            String destinationPath,
            boolean isWorkManagerDownloadEnabled
    ) {
        ManifestFileDownload.DownloadFactory factory =
                () -> dedupDownloader.getFileDownload(
                        url,
                        relativePath,
                        size,
                        destinationPath,
                        isWorkManagerDownloadEnabled
                );

        // Each deduplicated file gets a fresh random name in the temp folder, so two files with
        // the same relative path never share a temporary path.
        File tempDestinationPath = new File(mTempDir, UUID.randomUUID().toString());
        return new ManifestFileDownload(
                destinationPath,
                tempDestinationPath.getAbsolutePath(),
                size,
                factory,
                mFileSystemExecutor,
                mCallbackQueue
        );
    }

    /**
     * Only the temp and partial-download folders are emptied; DownloadedFiles and Registry.store
     * stay in place, and the folders themselves are kept.
     */
    void deleteDownloadFolders() {
        deleteFolderContent(mTempDir);
        deleteFolderContent(mPartialDownloadDir);
    }

    private static void deleteFolderContent(File root) {
        // A root that is missing or not a folder is skipped. A failed deletion is logged and the
        // loop moves on to the next entry.
        if (!root.isDirectory()) return;

        for (File child : root.listFiles()) {
            boolean deleted;
            if (child.isDirectory()) {
                deleted = Helpers.deleteDirectory(child);
            } else {
                deleted = child.delete();
            }

            if (!deleted) {
                Log.error("error deleting : " + child.getAbsolutePath());
            }
        }
    }

    void scheduleFolderDeletion() {
        // FetchTask action 0 calls deleteDownloadFolders, so the deletion itself runs on the
        // file-system executor.
        mFileSystemExecutor.execute(new FetchTask(this, 0));
    }

    private void onCompleteDownload(UUID token) {
        mDownloadTokens.remove(token);

        if (mDownloadTokens.isEmpty()) {
            // Action 1 runs after 600000 ms on the cleanup queue and only calls
            // scheduleFolderDeletion, which hands the work on to the file-system executor.
            mCleanUpQueue.postDelayed(10 * 60 * 1000 /* 10 minutes*/, new FetchTask(this, 1));
        }
    }

    private Download startDownload(
            ManifestProvider manifestProvider,
            String filesDestinationFolderPath,
            Download.DownloadDelegate delegate,
            boolean cacheMetaData
    ) {
        DownloadSession downloadSession =
                new DownloadSession(
                        mDeduplicationDownloader,
                        filesDestinationFolderPath,
                        cacheMetaData
                );

        // The token is added before start, so a download that completes within start still finds
        // its token to remove.
        final UUID token = UUID.randomUUID();
        mDownloadTokens.add(token);

        Download download = new Download(manifestProvider, downloadSession, () -> {
            onCompleteDownload(token);
        });

        download.start(delegate);
        return download;
    }
}
