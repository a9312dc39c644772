package fi.selbenix.maggio.library.util;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs the completion once after the file at filePath exists.
 */
public final class LocalFileObserver {
    private final Executor callbackExecutor;
    private final Function0<Unit> completion;
    private final ScheduledExecutorService executor;
    private final String filePath;

    public LocalFileObserver(String filePath, ScheduledExecutorService executor, Executor callbackExecutor, Function0<Unit> completion) {
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        Intrinsics.checkNotNullParameter(executor, "executor");
        Intrinsics.checkNotNullParameter(callbackExecutor, "callbackExecutor");
        Intrinsics.checkNotNullParameter(completion, "completion");
        this.filePath = filePath;
        this.executor = executor;
        this.callbackExecutor = callbackExecutor;
        this.completion = completion;
        // The first check runs synchronously on the constructing thread. Polling starts as soon as
        // the object is built.
        checkFile();
    }

    // Polls every 100 ms until the file exists, then runs the completion on the callback executor.
    private final void checkFile() {
        // There is no limit and no cancel. If the file never appears, a recheck keeps being
        // scheduled every 100 ms.
        if (new File(this.filePath).exists()) {
            // The completion runs on callbackExecutor, not on the polling executor.
            this.callbackExecutor.execute(new Runnable() {
                @Override
                public final void run() {
                    LocalFileObserver.onFileFound(LocalFileObserver.this);
                }
            });
        } else {
            this.executor.schedule(new Runnable() {
                @Override
                public final void run() {
                    LocalFileObserver.recheckFile(LocalFileObserver.this);
                }
            }, 100L, TimeUnit.MILLISECONDS);
        }
    }

    private static final void onFileFound(LocalFileObserver localFileObserver) {
        Intrinsics.checkNotNullParameter(localFileObserver, "this$0");
        localFileObserver.completion.invoke();
    }

    private static final void recheckFile(LocalFileObserver localFileObserver) {
        Intrinsics.checkNotNullParameter(localFileObserver, "this$0");
        localFileObserver.checkFile();
    }
}
