package fi.selbenix.maggio.library;

import io.sentry.Scope;
import io.sentry.ScopeCallback;


/**
 * The scope callback that setUpCrashReportSystem registers with the storage info map.
 */
public final class LibrarianMultiCallback implements ScopeCallback {

    private final Object target;

    public LibrarianMultiCallback(Object target) {
        this.target = target;
    }

    @Override
    public void run(Scope scope) {
        // The target must be a Map<String, String>, as built in setUpCrashReportSystem. Its
        // entries are attached under "Storage info".
        scope.setContexts("Storage info", this.target);
    }
}
