/*
 * Resolves the base storage directory for a storage option and derives news paths from it.
 * storageDir and maggioNewsDir only build File objects, while newsCacheFile also creates its
 * directory and records failures in the log and as error-reporting breadcrumbs. Each path method
 * returns null when the base is unavailable.
 */
package fi.selbenix.maggio.library;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import fi.selbenix.common.Log;
import fi.selbenix.common.StorageOption;
import fi.selbenix.common.utils.RichieErrorReporting;

import java.io.File;


public final class DataStorage {

    public static final DataStorage INSTANCE = new DataStorage();

    private DataStorage() {
    }

    /**
     * INTERNAL gives context.getFilesDir(); EXTERNAL gives <sdCardFilesDir>/<packageName>, or null
     * when no SD card files directory is returned; any other option gives null.
     */
    public final File storageDir(Context context, StorageOption storageLocation) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(storageLocation, "storageLocation");
        File packageDir;
        switch (storageLocation) {
            case INTERNAL:
                return context.getFilesDir();
            case EXTERNAL:
                File sdCardFilesDir = StorageOption.sdCardFilesDir(context);
                if (sdCardFilesDir == null) {
                    packageDir = null;
                } else {
                    packageDir = new File(sdCardFilesDir, context.getPackageName());
                }
                return packageDir;
            default:
                return null;
        }
    }

    /**
     * True only for EXTERNAL when sdCardFilesDir returns null; sdCardFilesDir is queried even for
     * INTERNAL, which then gives false whatever it returns.
     */
    public final boolean isUsingSdCardStorageButIsNotAvailable(StorageOption storageLocation, Context context) {
        boolean isExternal;
        boolean sdCardMissing;
        Intrinsics.checkNotNullParameter(storageLocation, "storageLocation");
        Intrinsics.checkNotNullParameter(context, "context");
        if (storageLocation == StorageOption.EXTERNAL) {
            isExternal = true;
        } else {
            isExternal = false;
        }
        if (StorageOption.sdCardFilesDir(context) == null) {
            sdCardMissing = true;
        } else {
            sdCardMissing = false;
        }
        return isExternal && sdCardMissing;
    }

    public final File maggioNewsDir(Context context, StorageOption storageOption) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(storageOption, "storageOption");
        File storageDir = storageDir(context, storageOption);
        if (storageDir == null) {
            return null;
        }
        return new File(storageDir, "maggionews2");
    }

    public static final File newsCacheFile(Context context, StorageOption storageOption) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(storageOption, "storageOption");
        File storageDir = INSTANCE.storageDir(context, storageOption);
        if (storageDir == null) {
            RichieErrorReporting.INSTANCE.addBreadcrumb("Could not get general data storage dir");
            return null;
        }
        File newsCacheDir = new File(storageDir, "NewsCache");
        // mkdirs runs only when the directory is absent. If it returns false, the directory path
        // and the free space of the base directory are recorded as breadcrumbs, and null is
        // returned.
        if (!newsCacheDir.exists() && !newsCacheDir.mkdirs()) {
            Log.error(() -> "Could not create news cache directory");
            RichieErrorReporting.INSTANCE.addBreadcrumb("Could not create news cache directory (path: " + newsCacheDir.getAbsolutePath());
            RichieErrorReporting.INSTANCE.addBreadcrumb("Free space in storage dir: " + storageDir.getFreeSpace() + " bytes");
            return null;
        }
        // For INTERNAL the result is filesDir/NewsCache/newscache.db; the database file itself is
        // not created here.
        return new File(newsCacheDir, "newscache.db");
    }
}
