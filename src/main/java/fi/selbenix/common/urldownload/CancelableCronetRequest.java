/*
 * Cancels a Cronet UrlRequest through the Cancelable interface, and keeps its own flag, so
 * isCanceled reports only whether cancel was called on this wrapper.
 */
package fi.selbenix.common.urldownload;

import fi.selbenix.common.interfaces.Cancelable;

import org.chromium.net.UrlRequest;

/**
 * Wrapper around {@link UrlRequest} that implements {@link Cancelable}.
 */
public final class CancelableCronetRequest implements Cancelable {
    private final UrlRequest request;
    private boolean isCanceled;

    public CancelableCronetRequest(UrlRequest request) {
        this.request = request;
    }

    @Override
    public void cancel() {
        isCanceled = true;
        request.cancel();
    }

    @Override
    public boolean isCanceled() {
        return isCanceled;
    }
}
