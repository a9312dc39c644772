/*
 * Runs a callback after a delay given in milliseconds by posting it to the Handler returned by
 * AndroidVersionUtils.currentLooperHandler(), so the delay and the thread are governed by that
 * handler's looper.
 */
package fi.selbenix.maggio.library.paywall;

import fi.selbenix.common.utils.AndroidVersionUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

final class HandlerRunner implements ScheduledRunner {
    public HandlerRunner() {
    }

    private static final void schedule$lambda$0(Function0 function) {
        Intrinsics.checkNotNullParameter(function, "$function");
        function.invoke();
    }

    @Override // fi.selbenix.maggio.library.paywall.ScheduledRunner
    public void schedule(long delayMillis, Function0 function) {
        Intrinsics.checkNotNullParameter(function, "function");
        AndroidVersionUtils.currentLooperHandler().postDelayed(() -> schedule$lambda$0(function), delayMillis);
    }
}
