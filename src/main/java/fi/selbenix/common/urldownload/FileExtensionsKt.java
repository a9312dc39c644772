/*
 * Returns true when the path already exists or mkdirs creates it with its parents.
 */
package fi.selbenix.common.urldownload;

import java.io.File;

public final class FileExtensionsKt {
    public static boolean ensureDirExists(File $this$ensureDirExists) {
        return $this$ensureDirExists.exists() || $this$ensureDirExists.mkdirs();
    }
}
