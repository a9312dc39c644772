/*
 * Runs a block at most once per Once instance.
 */
package fi.selbenix.common.utils;

import kotlin.jvm.internal.Intrinsics;

public final class Once {
    private boolean done;

    public final void run(Runnable block) {
        Intrinsics.checkNotNullParameter(block, "block");
        if (this.done) {
            return;
        }
        block.run();
        // This is set only after run returns, so a throwing block runs again on the next call.
        this.done = true;
    }
}
