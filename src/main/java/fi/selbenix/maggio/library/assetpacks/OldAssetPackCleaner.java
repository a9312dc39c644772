package fi.selbenix.maggio.library.assetpacks;

import fi.selbenix.common.ExecutorPool;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;

import java.io.File;
import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;

/**
 * Removes old asset packs on the filesystem executor, so callers never wait for the deletion.
 */
public final class OldAssetPackCleaner {
    private final Executor fsExecutor = ExecutorPool.INSTANCE.getFsExecutor();

    /* Deletes every sibling of the given asset pack directory except the pack itself and its matching file. */
    private static void deleteOtherAssetPacks(String dir) {
        Intrinsics.checkNotNullParameter(dir, "$dir");
        try {
            File file = new File(dir);
            String name = file.getName();
            File parentFile = file.getParentFile();
            if (parentFile == null) {
                return;
            }
            File[] listFiles = parentFile.listFiles();
            // listFiles gives null when the parent is not a directory or cannot be read; then
            // nothing is deleted.
            if (listFiles == null) {
                return;
            }
            for (File file2 : listFiles) {
                String name2 = file2.getName();
                if (file2.isDirectory()) {
                    if (!Intrinsics.areEqual(name2, name)) {
                        Helpers.deleteDirectory(file2);
                    }
                } else if (!Intrinsics.areEqual(name2 + "-assets", name)) {
                    file2.delete();
                }
            }
        } catch (Exception e) {
            Log.error("Unable to clean old asset packs: " + e);
        }
    }

    public final void cleanOtherAssetPacks(AssetPack assetPack) {
        final String assetsDir;
        // With no pack or no assets directory, nothing is cleaned.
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
