package fi.selbenix.common.utils;

import fi.selbenix.common.Log;

import kotlin.jvm.internal.Intrinsics;

/**
 * Process-wide forwarder. Calls go to the reporter set by configure, and are only logged while
 * none is set.
 */
public final class RichieErrorReporting implements ErrorReporting {
    public static final RichieErrorReporting INSTANCE = new RichieErrorReporting();
    private static ErrorReporting errorReporter;

    private RichieErrorReporting() {
    }

    @Override
    public void addBreadcrumb(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // Breadcrumbs are always logged at debug level, whether or not a reporter is set.
        Log.debug(() -> message);
        ErrorReporting errorReporting = errorReporter;
        if (errorReporting == null) {
            Log.info(() -> "Error reporter not set.");
        } else {
            if (errorReporting != null) {
                errorReporting.addBreadcrumb(message);
            }
        }
    }

    /**
     * The first reporter wins. Later calls are logged and ignored, so a set reporter cannot be
     * replaced.
     */
    public final void configure(ErrorReporting reporter) {
        Intrinsics.checkNotNullParameter(reporter, "errorReporter");
        if (errorReporter != null) {
            Log.info(() -> "Error reporter has been set.");
        } else {
            errorReporter = reporter;
        }
    }

    @Override
    public void sendErrorReport(Throwable throwable) {
        Intrinsics.checkNotNullParameter(throwable, "throwable");
        sendErrorReport(throwable, null, null);
    }

    @Override
    public void sendErrorReport(Throwable throwable, String contextualMessage, Object extra) {
        Intrinsics.checkNotNullParameter(throwable, "throwable");
        // The static field is read once so the null check and the forwarded call use the same
        // reporter.
        ErrorReporting errorReporting = errorReporter;
        if (errorReporting == null) {
            Log.info(() -> "Error reporter not set.");
        } else {
            if (errorReporting != null) {
                // A null context becomes "Context" before forwarding, so the reporter never
                // receives a null context.
                if (contextualMessage == null) {
                    contextualMessage = "Context";
                }
                errorReporting.sendErrorReport(throwable, contextualMessage, extra);
            }
        }
    }

    @Override
    public void sendErrorReport(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        sendErrorReport(message, null, null);
    }

    @Override
    public void sendErrorReport(String message, String context, Object extra) {
        Intrinsics.checkNotNullParameter(message, "message");
        ErrorReporting errorReporting = errorReporter;
        if (errorReporting == null) {
            Log.info(() -> "Error reporter not set.");
        } else {
            if (errorReporting != null) {
                if (context == null) {
                    context = "Context";
                }
                errorReporting.sendErrorReport(message, context, extra);
            }
        }
    }
}
