package fi.selbenix.common.richiefetch.download;

import fi.selbenix.common.richiefetch.manifest.Manifest;

/** Supplies the manifest of a download, once, through the completion. */
public interface ManifestProvider {
    void start(Completion completion);

    void cancel();

    interface Completion {
        void onComplete(Manifest manifest, boolean success);
    }
}
