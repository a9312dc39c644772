package fi.selbenix.common.rx;

import fi.selbenix.common.ExecutorPool;
import fi.selbenix.rxjava.Scheduler;
import fi.selbenix.rxjava.schedulers.Schedulers;

/**
 * Scheduler for UI thread.
 */
public final class UiScheduler {
    public static final UiScheduler INSTANCE = new UiScheduler();

    private UiScheduler() { }

    /**
     * Created once when the class loads and shared; all work on it runs through the UI executor
     * from ExecutorPool.
     */
    private static final Scheduler scheduler = Schedulers.from(ExecutorPool.INSTANCE.getUiExecutor());

    /**
     * Returns scheduler which uses UI thread for processing.
     */
    public Scheduler getScheduler() {
        return scheduler;
    }
}
