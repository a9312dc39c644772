package fi.selbenix.common;

import android.content.Context;

import java.io.File;

/** Where the app keeps its downloaded data: the internal files dir or the removable SD card. */
public enum StorageOption {
    INTERNAL,
    EXTERNAL;

    /** The files dir on the removable card (the second external files dir), or null without one. */
    public static File sdCardFilesDir(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        return dirs.length > 1 ? dirs[1] : null;
    }

    public static StorageOption[] availableStorageOptions(Context context) {
        return sdCardFilesDir(context) == null ? new StorageOption[]{INTERNAL} : values();
    }
}
