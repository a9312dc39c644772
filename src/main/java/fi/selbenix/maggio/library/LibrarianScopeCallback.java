/*
 * Carries one event's text, error and optional named context. When Sentry runs it on a scope, it
 * sets the fingerprint, attaches the context and captures the event.
 */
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
    private final Object contextName;
    private Object context;
    private Object error;

    public LibrarianScopeCallback(String text, Throwable error, String contextName, Object context) {
        this.text = text;
        this.contextName = contextName;
        this.context = context;
        this.error = error;
    }

    @Override
    public void run(Scope scope) {
        // The fingerprint is the text plus a fixed string, so events with the same message group
        // together.
        Sentry.setFingerprint(new ArrayList<>(Arrays.asList(this.text, "202404.14")));
        // The context is attached only when both the name and the value are given.
        if (this.contextName != null && this.context != null) {
            scope.setContexts((String) this.contextName, this.context);
        }
        // With an error, an exception is captured; without one, the text is captured as an INFO
        // message.
        if (this.error != null) {
            Sentry.getCurrentHub().captureException(((Throwable) this.error), new Hint());
        } else {
            Sentry.getCurrentHub().captureMessage(this.text, SentryLevel.INFO);
        }
    }
}
