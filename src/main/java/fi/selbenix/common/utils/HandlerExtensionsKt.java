/*
 * Helpers that post a block to an Android Handler, either at an absolute uptime tagged with a
 * token or after a delay. The variant without a Handler uses the calling thread's Looper and only
 * logs a warning when that thread has none.
 */
package fi.selbenix.common.utils;

import android.os.Handler;
import android.os.Looper;

import fi.selbenix.common.Log;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class HandlerExtensionsKt {
    public static final void postAtTime(Handler handler, long uptimeMillis, Object token, Function0 block) {
        Intrinsics.checkNotNullParameter(handler, "<this>");
        Intrinsics.checkNotNullParameter(token, "token");
        Intrinsics.checkNotNullParameter(block, "block");
        // The token lets callers later drop every callback posted with it via
        // Handler.removeCallbacksAndMessages(token).
        handler.postAtTime(() -> block.invoke(), token, uptimeMillis);
    }

    public static final void postDelayed(Handler handler, long delayMillis, Function0 block) {
        Intrinsics.checkNotNullParameter(handler, "<this>");
        Intrinsics.checkNotNullParameter(block, "block");
        handler.postDelayed(() -> block.invoke(), delayMillis);
    }

    public static final void postDelayed(long delayMillis, Function0 block) {
        Intrinsics.checkNotNullParameter(block, "block");
        Looper looper = Looper.myLooper();
        Unit unit = null;
        if (looper != null) {
            // A fresh Handler is made on each call, so the block runs on the calling thread's
            // looper.
            Handler handler = new Handler(looper);
            postDelayed(handler, delayMillis, block);
            unit = Unit.INSTANCE;
        }
        // unit stays null only when the thread had no looper; the block is then never posted.
        if (unit == null) {
            Log.warn(() -> "No looper available");
        }
    }
}
