package fi.selbenix.maggio.library;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore$Function;

import io.sentry.DataCategory;
import io.sentry.DateUtils;
import io.sentry.DirectoryProcessor;
import io.sentry.DirectoryProcessor$$ExternalSyntheticLambda0;
import io.sentry.DirectoryProcessor$SendCachedEnvelopeHint;
import io.sentry.Hint;
import io.sentry.ILogger;
import io.sentry.IScope;
import io.sentry.ScopeCallback;
import io.sentry.Sentry;
import io.sentry.SentryClient$$ExternalSyntheticLambda0;
import io.sentry.SentryLevel;
import io.sentry.SynchronizedQueue;
import io.sentry.TracesSamplingDecision;
import io.sentry.transport.RateLimiter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Shared holder for several unrelated callbacks; which members are meaningful depends on the
 * constructor that was used.
 */
public final class LibrarianScopeCallback implements SQLiteEventStore$Function, ScopeCallback {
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

    public LibrarianScopeCallback(Object arg1, String text, DirectoryProcessor arg2, File arg3) {
        this.text = text;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public void run(IScope scope) {
        // Events with the same message text share a fingerprint; the second entry is the same
        // fixed string for every event.
        Sentry.setFingerprint(new ArrayList<>(Arrays.asList(this.text, "202404.14")));
        // Contexts are attached only when both the name and the object are present.
        if (this.arg1 != null && this.arg2 != null) {
            scope.setContexts(this.arg2, ((String) this.arg1));
        }
        // A throwable is captured as an exception; otherwise the text alone is sent at INFO level.
        if (this.arg3 != null) {
            Sentry.getCurrentHub().captureException(((Throwable) this.arg3), new Hint());
        } else {
            Sentry.getCurrentHub().captureMessage(this.text, SentryLevel.INFO);
        }
    }

    @Override
    public final Object apply(Object obj) {
        SQLiteEventStore store = (SQLiteEventStore) this.arg1;
        Map map = (Map) this.arg2;
        TracesSamplingDecision decision = (TracesSamplingDecision) this.arg3;
        SQLiteDatabase database = (SQLiteDatabase) obj;
        Encoding encoding = SQLiteEventStore.PROTOBUF_ENCODING;
        return (ClientMetrics) SQLiteEventStore.tryWithCursor(database.rawQuery(this.text, new String[0]),
                new SentryClient$$ExternalSyntheticLambda0(store, map, decision, 5));
    }

    /**
     * This expects the second constructor: arg1 is a logger, arg2 a DirectoryProcessor, and arg3
     * the cache directory, with text only naming it in log lines.
     */
    public final void send() {
        ILogger logger = (ILogger) this.arg1;
        DirectoryProcessor processor = (DirectoryProcessor) this.arg2;
        File directory = (File) this.arg3;
        logger.log(SentryLevel.DEBUG, "Started processing cached files from %s", this.text);
        ILogger processorLogger = processor.logger;
        try {
            processorLogger.log(SentryLevel.DEBUG, "Processing dir. %s", directory.getAbsolutePath());
            if (!directory.exists()) {
                processorLogger.log(SentryLevel.WARNING, "Directory '%s' doesn't exist. No cached events to send.",
                        directory.getAbsolutePath());
            } else if (!directory.isDirectory()) {
                processorLogger.log(SentryLevel.ERROR, "Cache dir %s is not a directory.", directory.getAbsolutePath());
            } else {
                File[] files = directory.listFiles();
                // listFiles() returns null on an I/O error even when the directory exists.
                if (files == null) {
                    processorLogger.log(SentryLevel.ERROR, "Cache dir %s is null.", directory.getAbsolutePath());
                } else {
                    // The filtered list is used only for the logged count. The loop below still
                    // walks every entry in files.
                    File[] filteredFiles = directory.listFiles(new DirectoryProcessor$$ExternalSyntheticLambda0(processor));
                    processorLogger.log(SentryLevel.DEBUG, "Processing %d items from cache dir %s",
                            Integer.valueOf(filteredFiles != null ? filteredFiles.length : 0), directory.getAbsolutePath());
                    for (File file : files) {
                        if (!file.isFile()) {
                            processorLogger.log(SentryLevel.DEBUG, "File %s is not a File.", file.getAbsolutePath());
                            continue;
                        }
                        String absolutePath = file.getAbsolutePath();
                        SynchronizedQueue processedEnvelopes = processor.processedEnvelopes;
                        // Files already in the processed queue are skipped, so a repeated call
                        // does not resend them.
                        if (processedEnvelopes.contains$io$sentry$SynchronizedCollection(absolutePath)) {
                            processorLogger.log(SentryLevel.DEBUG,
                                    "File '%s' has already been processed so it will not be processed again.",
                                    absolutePath);
                            continue;
                        }
                        RateLimiter rateLimiter = processor.hub.getRateLimiter();
                        // Once rate limiting is active for all categories, the remaining files are
                        // left unprocessed.
                        if (rateLimiter != null && rateLimiter.isActiveForCategory(DataCategory.All)) {
                            processorLogger.log(SentryLevel.INFO, "DirectoryProcessor, rate limiting active.");
                            break;
                        }
                        processorLogger.log(SentryLevel.DEBUG, "Processing file: %s", absolutePath);
                        processor.processFile(file,
                                DateUtils.createWithTypeCheckHint(new DirectoryProcessor$SendCachedEnvelopeHint(
                                        processor.flushTimeoutMillis, processor.logger, absolutePath, processedEnvelopes)));
                        // This pauses 100 ms between files. An interrupt here lands in the catch
                        // below and ends the loop.
                        Thread.sleep(100L);
                    }
                }
            }
        } catch (Throwable e) {
            processorLogger.log(SentryLevel.ERROR, e, "Failed processing '%s'", directory.getAbsolutePath());
        }
        logger.log(SentryLevel.DEBUG, "Finished processing cached files from %s", this.text);
    }
}
