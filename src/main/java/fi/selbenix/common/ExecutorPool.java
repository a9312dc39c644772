package fi.selbenix.common;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ExecutorPool {

    public static final ExecutorPool INSTANCE = new ExecutorPool();

    @NonNull
    private static final Executor uiExecutor = UiThreadExecutor.INSTANCE;
    @NonNull
    private static final Executor cpuExecutor;
    @NonNull
    private static final Executor cpuPoolExecutor;
    @NonNull
    private static final Executor fsExecutor;
    @NonNull
    private static final Executor networkCpuPool;

    private ExecutorPool() {
    }

    static {
        // Single-thread executors run one task at a time in submission order, so work sent to one
        // of them is serialized.
        cpuExecutor = Executors.newSingleThreadExecutor();
        // A cached pool has no upper bound on threads; each waiting task may get a new thread.
        cpuPoolExecutor = Executors.newCachedThreadPool();

        fsExecutor = Executors.newSingleThreadExecutor();
        // At most 10 threads; further tasks wait in the queue.
        networkCpuPool = Executors.newFixedThreadPool(10);
    }

    @NonNull
    public Executor getCpuExecutor() {
        return cpuExecutor;
    }

    @NonNull
    public Executor getCpuPoolExecutor() {
        return cpuPoolExecutor;
    }

    @NonNull
    public Executor getFsExecutor() {
        return fsExecutor;
    }

    @NonNull
    public Executor getNetworkCpuPool() {
        return networkCpuPool;
    }

    @NonNull
    public Executor getUiExecutor() {
        return uiExecutor;
    }
}
