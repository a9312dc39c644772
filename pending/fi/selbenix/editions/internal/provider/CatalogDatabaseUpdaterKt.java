/*
 * Provides one shared coroutine dispatcher, created once during class initialisation and returned
 * unchanged by every getFsWriteContext call.
 */
package fi.selbenix.editions.internal.provider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.ResultKt;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorCoroutineDispatcherImpl;

public final class CatalogDatabaseUpdaterKt {
    private static final ExecutorCoroutineDispatcher fsWriteContext;

    static {
        ExecutorService service = Executors.newSingleThreadExecutor();
        ResultKt.checkNotNullExpressionValue(service, "newSingleThreadExecutor(...)");
        // The executor has one thread, so coroutines dispatched here never run at the same time as
        // each other; they run one at a time, in submission order.
        fsWriteContext = new ExecutorCoroutineDispatcherImpl(service);
    }

    public static final ExecutorCoroutineDispatcher getFsWriteContext() {
        return fsWriteContext;
    }
}
