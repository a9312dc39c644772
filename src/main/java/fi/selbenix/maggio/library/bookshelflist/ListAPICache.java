/*
 * Caches the list service's raw response string through a ListAPICachePersistence. Every file
 * operation runs on the shared fs executor from ExecutorPool, never on the caller's thread. Saving
 * and deleting are fire-and-forget calls. read returns a Single whose creation callback queues the
 * actual read on that executor and delivers either the text or the failure.
 */
package fi.selbenix.maggio.library.bookshelflist;

import kotlin.jvm.internal.Intrinsics;

import fi.selbenix.common.ExecutorPool;
import fi.selbenix.rxjava.Single;
import fi.selbenix.rxjava.SingleEmitter;

import java.io.File;
import java.util.concurrent.Executor;


public final class ListAPICache {
    private final Executor fsExecutor;
    private final ListAPICachePersistence persistence;

    public ListAPICache(ListAPICachePersistence persistence) {
        Intrinsics.checkNotNullParameter(persistence, "persistence");
        this.persistence = persistence;
        this.fsExecutor = ExecutorPool.INSTANCE.getFsExecutor();
    }

    private static final void saveData(ListAPICache listAPICache, String data) {
        Intrinsics.checkNotNullParameter(listAPICache, "this$0");
        Intrinsics.checkNotNullParameter(data, "$data");
        listAPICache.persistence.save(data);
    }

    private static final void deleteData(ListAPICache listAPICache) {
        Intrinsics.checkNotNullParameter(listAPICache, "this$0");
        listAPICache.persistence.delete();
    }

    /**
     * Receives the emitter from Single.create in read and only queues the work, so the subscribing
     * thread does no file I/O.
     */
    private static final void scheduleRead(ListAPICache listAPICache, SingleEmitter singleEmitter) {
        Intrinsics.checkNotNullParameter(listAPICache, "this$0");
        listAPICache.fsExecutor.execute(() -> readData(listAPICache, singleEmitter));
    }

    private static final void readData(ListAPICache listAPICache, SingleEmitter singleEmitter) {
        Intrinsics.checkNotNullParameter(listAPICache, "this$0");
        try {
            String read = listAPICache.persistence.read();
            // A null result from persistence fails this check with a NullPointerException, which
            // the catch below passes on to the subscriber through onError instead of emitting
            // null.
            Intrinsics.checkNotNull(read);
            singleEmitter.onSuccess(read);
        } catch (Exception e) {
            singleEmitter.onError(e);
        }
    }

    public final void cache(String data) {
        Intrinsics.checkNotNullParameter(data, "data");
        this.fsExecutor.execute(() -> saveData(this, data));
    }

    public final void delete() {
        this.fsExecutor.execute(() -> deleteData(this));
    }

    public final Single<String> read() {
        return Single.create(emitter -> scheduleRead(this, emitter));
    }

    /**
     * Convenience constructor that backs the cache with a ListAPICacheFile for the given file.
     */
    public ListAPICache(File file) {
        this(new ListAPICacheFile(file));
    }
}
