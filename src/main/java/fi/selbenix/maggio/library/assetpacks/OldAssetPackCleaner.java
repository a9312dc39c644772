/*
 * Removes stale asset packs that sit beside the current pack's directory. The deletion runs on the
 * shared filesystem executor, not on the caller's thread. A null pack or assets directory makes
 * the call a no-op. In the parent folder, every other directory is deleted, and every file is
 * deleted unless its name plus "-assets" equals the pack directory's name. Example: for
 * ".../v2-assets", the directory v2-assets and the file v2 stay, while v1-assets and v1 go.
 */
package fi.selbenix.maggio.library.assetpacks;

import fi.selbenix.common.ExecutorPool;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;

import java.io.File;
import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;

public final class OldAssetPackCleaner {
    /**
     * Background executor for disk work, so cleanup does not block the caller.
     */
    private final Executor fsExecutor = ExecutorPool.INSTANCE.getFsExecutor();

    /* Deletes every sibling of the given asset pack directory except the pack itself and its matching file. */
    private static void deleteOtherAssetPacks(String dir) {
        Intrinsics.checkNotNullParameter(dir, "$dir");
        try {
            File packDir = new File(dir);
            String packDirName = packDir.getName();
            File parentFile = packDir.getParentFile();
            // A root path or an unlistable parent leaves the disk untouched.
            if (parentFile == null) {
                return;
            }
            File[] siblings = parentFile.listFiles();
            if (siblings == null) {
                return;
            }
            for (File sibling : siblings) {
                String siblingName = sibling.getName();
                if (sibling.isDirectory()) {
                    if (!Intrinsics.areEqual(siblingName, packDirName)) {
                        Helpers.deleteDirectory(sibling);
                    }
                } else if (!Intrinsics.areEqual(siblingName + "-assets", packDirName)) {
                    sibling.delete();
                }
            }
        } catch (Exception e) {
            Log.error("Unable to clean old asset packs: " + e);
        }
    }

    public final void cleanOtherAssetPacks(AssetPack assetPack) {
        // Declared final so the anonymous Runnable can capture it.
        final String assetsDir;
        if (assetPack == null || (assetsDir = assetPack.getAssetsDir()) == null) {
            return;
        }
        this.fsExecutor.execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                OldAssetPackCleaner.deleteOtherAssetPacks(assetsDir);
            }
        });
    }
}
