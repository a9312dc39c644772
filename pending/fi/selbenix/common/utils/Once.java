package fi.selbenix.common.utils;

import kotlin.ResultKt;

public final class Once {
    private boolean done;

    /**
     * done is set only after the block returns, so a block that throws runs again on the next
     * call.
     */
    public final void run(Runnable runnable) {
        ResultKt.checkNotNullParameter(runnable, "block");
        if (this.done) {
            return;
        }
        runnable.run();
        this.done = true;
    }
}
