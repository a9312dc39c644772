package fi.selbenix.common;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.CoroutineContext$plus$1;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorJobImpl;
import kotlinx.coroutines.internal.ContextScope;
import kotlinx.coroutines.internal.MainDispatcherLoader;
import kotlinx.coroutines.scheduling.DefaultScheduler;

public final class Scopes {
    public static final Scopes INSTANCE = new Scopes();
    private static final CoroutineScope main;

    private Scopes() {
    }

    public final CoroutineScope getMain() {
        return main;
    }

    static {
        // Supervisor job combined with the main dispatcher
        CoroutineContext supervisorJob = new SupervisorJobImpl(null);
        DefaultScheduler defaultScheduler = Dispatchers.Default;
        AbstractCoroutineContextElement mainDispatcher = MainDispatcherLoader.dispatcher;
        // The scope uses a supervisor job, so one failing child does not cancel the scope or its
        // siblings. If the loaded main dispatcher is the empty context, the scope holds only the
        // job.
        CoroutineContext context = mainDispatcher != EmptyCoroutineContext.INSTANCE
                ? (CoroutineContext) mainDispatcher.fold(supervisorJob, CoroutineContext$plus$1.INSTANCE) : supervisorJob;
        main = new ContextScope(context);
    }
}
