package fi.selbenix.common.richiefetch.download;

/**
 * Runnable that forwards to one of three static methods on DiskCheckingManifestDownload, picked by
 * classId, passing the stored download and listener.
 */
public final class DiskCheckingManifestDownloadTask implements Runnable {
    public final int classId;
    public final DiskCheckingManifestDownload download;
    public final FileDownloadListener listener;

    public DiskCheckingManifestDownloadTask(DiskCheckingManifestDownload diskCheckingManifestDownload, FileDownloadListener fileDownloadListener, int classId) {
        this.classId = classId;
        this.download = diskCheckingManifestDownload;
        this.listener = fileDownloadListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int id = this.classId;
        FileDownloadListener fileDownloadListener = this.listener;
        DiskCheckingManifestDownload diskCheckingManifestDownload = this.download;
        // Only 0 and 1 select specific targets; every other value, negatives included, falls to
        // the default branch.
        switch (id) {
            case 0:
                DiskCheckingManifestDownload.$r8$lambda$MefURM4qX0JyBJlCyDjanu_rD5U(diskCheckingManifestDownload, fileDownloadListener);
                return;
            case 1:
                DiskCheckingManifestDownload.$r8$lambda$WAZfM2bq0_Ip_0YSfUvDdtpJpSw(diskCheckingManifestDownload, fileDownloadListener);
                return;
            default:
                DiskCheckingManifestDownload.$r8$lambda$AyOPmgG9mEK2lGFD6MAzwEIty7I(diskCheckingManifestDownload, fileDownloadListener);
                return;
        }
    }
}
