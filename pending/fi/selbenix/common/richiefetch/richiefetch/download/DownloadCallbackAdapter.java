package fi.selbenix.common.richiefetch.download;

import fi.selbenix.common.richiefetch.manifest.Manifest;
import fi.selbenix.common.richiefetch.manifest.ManifestFile;

/**
 * One adapter serves two interfaces. target must be a DownloadSession when used as a file download
 * factory and a Download when used as a completion.
 */
public final class DownloadCallbackAdapter implements FilesDownload.FileDownloadFactory, ManifestProvider.Completion {
    public final Object target;

    public DownloadCallbackAdapter(Object target) {
        this.target = target;
    }

    @Override // fi.selbenix.common.richiefetch.download.FilesDownload.FileDownloadFactory
    public final IFileDownload downloadForFile(ManifestFile manifestFile) {
        // A target of the other type throws ClassCastException here.
        DownloadSession downloadSession = (DownloadSession) this.target;
        return DownloadSession.$r8$lambda$oyDaADyVRE96cU_222H_QxSv_60(downloadSession, manifestFile);
    }

    @Override // fi.selbenix.common.richiefetch.download.ManifestProvider.Completion
    public final void onComplete(Manifest manifest, boolean success) {
        Download download = (Download) this.target;
        Download.$r8$lambda$NtV9EGm177gijFYNmIb5MnCB3m0(download, manifest, success);
    }
}
