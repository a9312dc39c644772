package fi.selbenix.common.richiefetch.download;

import java.io.Serializable;

/**
 * Runnable that calls one static method on MultilistenerDownload with the stored path and code.
 * The only constructor sets classId to 1, and every id reaches the default branch.
 */
public final class MultilistenerDownloadTask implements Runnable {
    public final int classId;
    public final FileDownloadListener listener;
    public final int code;
    public final Serializable value;

    /**
     * The path is held as a Serializable and cast back to String in run.
     */
    public MultilistenerDownloadTask(MultilistenerDownload multilistenerDownload, String path, int code) {
        this.classId = 1;
        this.listener = multilistenerDownload;
        this.value = path;
        this.code = code;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int id = this.classId;
        int downloadCode = this.code;
        Serializable serializable = this.value;
        FileDownloadListener fileDownloadListener = this.listener;
        switch (id) {
            default:
                MultilistenerDownload.$r8$lambda$_oipBY9Zdvc05B_SftgvVnIzEH8((MultilistenerDownload) fileDownloadListener, (String) serializable, downloadCode);
                return;
        }
    }
}
