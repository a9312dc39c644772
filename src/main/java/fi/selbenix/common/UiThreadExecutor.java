package fi.selbenix.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class UiThreadExecutor implements Executor {
    private static final Handler handler;
    public static final UiThreadExecutor INSTANCE = new UiThreadExecutor();

    private UiThreadExecutor() {
    }

    @Override // java.util.concurrent.Executor
    public void execute(Runnable runnable) {
        Handler handler2 = handler;
        if (handler2 != null) {
            handler2.post(runnable);
        }
    }

    static {
        Handler handler2 = null;
        try {
            handler2 = new Handler(Looper.getMainLooper());
        } catch (Exception unused) {
            // Without a usable main looper the handler stays null and commands are ignored
        }
        handler = handler2;
    }
}
