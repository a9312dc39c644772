package fi.selbenix.editions.internal;

import fi.selbenix.common.interfaces.Cancelable;

/** The handle of a request that failed at once: there is nothing left to cancel. */
public final class ErrorCancelable implements Cancelable {
    private boolean canceled;

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void cancel() {
        canceled = true;
    }
}
