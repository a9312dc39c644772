/*
 * Builds File paths for catalog, cover-cache and issue data under a base directory chosen by the
 * storage option; nothing here creates or checks anything on disk. Every public method gets its
 * base from storageDir and returns null when that base is unavailable, so callers must handle
 * null.
 */
package fi.selbenix.editions.internal.util;

import android.content.Context;

import fi.selbenix.common.StorageOption;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class DataStorage {

    /**
     * The single instance exists so the static helpers can reach the private storageDir.
     */
    public static final DataStorage INSTANCE = new DataStorage();

    public static final File catalogDatabaseDir(Context context, StorageOption storageLocation) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(storageLocation, "storageLocation");
        File storageDir = INSTANCE.storageDir(context, storageLocation);
        if (storageDir == null) {
            return null;
        }
        return new File(storageDir, "CatalogDB");
    }

    public static final File editionsCoverCacheDir(Context context, StorageOption storageOption) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(storageOption, "storageOption");
        File storageDir = INSTANCE.storageDir(context, storageOption);
        if (storageDir == null) {
            return null;
        }
        return new File(storageDir, "EditionsCoverCache");
    }

    /**
     * Nests one level under issuesCacheDir; for INTERNAL and issue id "42" the result is
     * filesDir/issues/42.
     */
    public static final File issueDownloadDir(Context context, StorageOption storageOption, String issueId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(storageOption, "storageOption");
        Intrinsics.checkNotNullParameter(issueId, "issueId");
        File issuesCacheDir = issuesCacheDir(context, storageOption);
        if (issuesCacheDir == null) {
            return null;
        }
        return new File(issuesCacheDir, issueId);
    }

    public static final File issuesCacheDir(Context context, StorageOption storageOption) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(storageOption, "storageOption");
        File storageDir = INSTANCE.storageDir(context, storageOption);
        if (storageDir == null) {
            return null;
        }
        return new File(storageDir, "issues");
    }

    /**
     * The file sits directly in the base directory, beside the issues directory that
     * issuesCacheDir returns rather than inside it.
     */
    public static final File issuesJsonFile(Context context, StorageOption storageLocation) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(storageLocation, "storageLocation");
        File storageDir = INSTANCE.storageDir(context, storageLocation);
        if (storageDir == null) {
            return null;
        }
        return new File(storageDir, "issues.json");
    }

    private DataStorage() {
    }

    /**
     * INTERNAL maps to context.getFilesDir(); EXTERNAL maps to <sdCardFilesDir>/<packageName>, or
     * to null when sdCardFilesDir returns null.
     */
    private final File storageDir(Context context, StorageOption storageOption) {
        switch (storageOption) {
            case INTERNAL:
                return context.getFilesDir();
            case EXTERNAL:
                File sdCardFilesDir = StorageOption.sdCardFilesDir(context);
                if (sdCardFilesDir == null) {
                    return null;
                }
                return new File(sdCardFilesDir, context.getPackageName());
            // Any other option gives null, which each caller passes on as its own null result.
            default:
                return null;
        }
    }
}
