/*
 * Sends the app's error reports and breadcrumbs to Sentry and sets up the Sentry SDK.
 * setUpCrashReportSystem should run first: it initializes Sentry with a DSN and a release name,
 * tags the package and storage location, adds a storage-info context, and registers
 * LibrarianErrorReporter so shared error reporting ends up in reportError. reportError always logs
 * locally, then asks the remote reporting config whether to send. It sends inside a scoped
 * callback so that the event's context stays with that event. Version lookups fall back to fixed
 * strings and report the failure.
 */
package fi.selbenix.maggio.library;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import fi.selbenix.common.Log;
import fi.selbenix.common.StorageOption;
import fi.selbenix.common.appconfig.RemoteReporting;
import fi.selbenix.common.appconfig.RemoteReportingKt;
import fi.selbenix.common.utils.ErrorReporting;
import fi.selbenix.common.utils.RichieErrorReporting;
import fi.selbenix.maggio.library.standalone.R;

import io.sentry.Breadcrumb;
import io.sentry.IHub;
import io.sentry.Sentry;
import io.sentry.android.core.AndroidLogger;
import io.sentry.android.core.SentryAndroid;
import io.sentry.android.core.SentryAndroidOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Librarian {

    /**
     * Starts as an empty collection. setRemoteReportingConfig replaces it, and reportError reads
     * whichever collection is current on each call.
     */
    private static Collection<RemoteReporting> sRemoteReportingConfig = new ArrayList<>();

    public static void reportError(String message, Throwable error, String contextName, Object context) {
        Log.error(message, error);
        // The filter is asked with the channel name "sentry", the message and the context; a
        // rejected event is only logged at debug level.
        if (!RemoteReportingKt.shouldAcceptRemoteReportingEvent(sRemoteReportingConfig, "sentry", message, context)) {
            Log.debug("Not sending message: " + message);
        } else {
            try {
                // withScope runs the callback on a temporary scope, so contexts set for this event
                // don't carry over to later ones. Any exception is swallowed so that reporting
                // never throws into the caller.
                Sentry.withScope(new LibrarianScopeCallback(message, error, contextName, context));
            } catch (Exception ignored) {
                // Sentry SDK may throw exceptions when sending.
            }
        }
    }

    public static void reportError(String message, Throwable error) {
        // Null name and context mean no extra context is attached, because the scope callback
        // needs both to be non-null.
        reportError(message, error, null, null);
    }

    private Librarian() {
    }

    public static String getAuthorizationIdentifier(Context context) {
        return context.getResources().getString(R.string.m_authorization_identifier);
    }

    public static void addBreadcrumb(String breadcrumb) {
        try {
            // The breadcrumb goes on the current hub, so it shows up on events captured after it.
            IHub currentHub = Sentry.getCurrentHub();
            Breadcrumb sentryBreadcrumb = new Breadcrumb();
            sentryBreadcrumb.setMessage(breadcrumb);
            currentHub.addBreadcrumb(sentryBreadcrumb);
        } catch (Exception ignoredException) {
            // Sentry SDK may throw exceptions when sending.
        }
    }

    public static String getClientVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Librarian.reportError("could not get package info", e);
        }
        // Reached only when the package lookup failed, after that failure was reported.
        return "1.0";
    }

    public static String getBuildVersion(Context context) {
        try {
            // versionCode is widened to long and formatted, e.g. 42 gives "42"; on lookup failure
            // "1" is returned.
            long buildVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            return String.valueOf(buildVersion);
        } catch (PackageManager.NameNotFoundException e) {
            Librarian.reportError("could not get package info", e);
        }
        return "1";
    }

    public static void setRemoteReportingConfig(Collection<RemoteReporting> config) {
        // Stores the given collection itself, not a copy.
        sRemoteReportingConfig = config;
    }

    public static void setUpCrashReportSystem(Application application, StorageOption storageOption) {
        // For example, versionName "3.2" gives "standalone-android-3.2", or
        // "standalone-android-1.0" if the lookup fails.
        final String releaseName = "standalone-android-" + Librarian.getClientVersion(application);
        Sentry.OptionsConfiguration<SentryAndroidOptions> options = sentryAndroidOptions -> {
            sentryAndroidOptions.setDsn(LibraryDeployment.getSentryId(application));
            sentryAndroidOptions.setEnableAutoSessionTracking(true);
            sentryAndroidOptions.setRelease(releaseName);
        };
        // The tags and scope configured below apply to the hub created by this init, so they must
        // come after it.
        SentryAndroid.init(application, new AndroidLogger(), options);

        Sentry.setTag("packageName", application.getPackageName());
        Sentry.setTag("storageLocation", storageOption.toString());

        // Setting up a scope callback.
        Map<String, String> info = new HashMap<>();
        StorageOption[] availableStorageOptions = StorageOption.availableStorageOptions(application);
        ArrayList<String> storageOptionsStrings = new ArrayList<>();
        for (StorageOption availableStorageOption : availableStorageOptions) {
            storageOptionsStrings.add(availableStorageOption.toString());
        }
        // The options are joined with ", ", so two options give "A, B" and none gives an empty
        // string.
        info.put("Available storage options", String.join(", ", storageOptionsStrings));
        File external = StorageOption.sdCardFilesDir(application);
        // The key is left out when no SD card directory is returned.
        if (external != null) {
            info.put("SD card files dir", external.getAbsolutePath());
        }
        Sentry.getCurrentHub().configureScope(new LibrarianMultiCallback(info));

        // Registered last, so that shared code's reports reach reportError only once Sentry is set
        // up.
        RichieErrorReporting.INSTANCE.configure(new LibrarianErrorReporter());
    }

    public static class LibrarianErrorReporter implements ErrorReporting {

        @Override
        public void sendErrorReport(Throwable error) {
            // String.valueOf turns a null message into "null", so the filter and fingerprint
            // always get text.
            Librarian.reportError(String.valueOf(error.getMessage()), error);
        }

        @Override
        public void sendErrorReport(Throwable error, String contextName, Object context) {
            Librarian.reportError(String.valueOf(error.getMessage()), error, contextName, context);
        }

        @Override
        public void sendErrorReport(String message) {
            // A null error makes the scope callback capture the text as an INFO message instead of
            // an exception.
            Librarian.reportError(message, null);
        }

        @Override
        public void sendErrorReport(String message, String contextName, Object context) {
            Librarian.reportError(message, null, contextName, context);
        }

        @Override
        public void addBreadcrumb(String breadcrumb) {
            Librarian.addBreadcrumb(breadcrumb);
        }
    }
}
