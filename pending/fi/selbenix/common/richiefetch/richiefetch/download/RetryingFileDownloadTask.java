package fi.selbenix.common.richiefetch.download;

/**
 * Runs one static method on RetryingFileDownload. classId does not affect the result, and a target
 * of any other type makes the cast throw.
 */
public final class RetryingFileDownloadTask implements Runnable {
    public final int classId;
    public final Object target;

    public RetryingFileDownloadTask(int classId, Object target) {
        this.classId = classId;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int id = this.classId;
        Object obj = this.target;
        switch (id) {
            default:
                RetryingFileDownload.$r8$lambda$Dq1s_w_NIi892gemw3_epb_RFu4((RetryingFileDownload) obj);
                return;
        }
    }
}
