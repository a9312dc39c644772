package fi.selbenix.maggio.library;

import io.sentry.Hint;
import io.sentry.Scope;
import io.sentry.ScopeCallback;
import io.sentry.Sentry;
import io.sentry.SentryLevel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The scope callback of Librarian.reportError: fingerprints the event, attaches its context and
 * captures it.
 */
public final class LibrarianScopeCallback implements ScopeCallback {
    private final String text;
    private final Object arg1;
    private Object arg2;
    private Object arg3;

    /**
     * The fields are reordered for run(): arg1 holds the context name, arg2 the context object,
     * and arg3 the throwable.
     */
    public LibrarianScopeCallback(String text, Throwable arg1, String arg2, Object arg3) {
        this.text = text;
        this.arg1 = arg2;
        this.arg2 = arg3;
        this.arg3 = arg1;
    }

    @Override
    public void run(Scope scope) {
        // Events with the same message text share a fingerprint; the second entry is the same
        // fixed string for every event.
        Sentry.setFingerprint(new ArrayList<>(Arrays.asList(this.text, "202404.14")));
        // Contexts are attached only when both the name and the object are present.
        if (this.arg1 != null && this.arg2 != null) {
            scope.setContexts((String) this.arg1, this.arg2);
        }
        // A throwable is captured as an exception; otherwise the text alone is sent at INFO level.
        if (this.arg3 != null) {
            Sentry.getCurrentHub().captureException(((Throwable) this.arg3), new Hint());
        } else {
            Sentry.getCurrentHub().captureMessage(this.text, SentryLevel.INFO);
        }
    }
}
