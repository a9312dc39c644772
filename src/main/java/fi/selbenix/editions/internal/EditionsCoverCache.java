/*
 * Stores edition cover images as files in one folder, each named by its edition's lowercased UUID,
 * and reads them back as raw bytes, as a decoded Bitmap or as just their pixel size. Building an
 * instance starts a background purge on the given executor. The purge trims the folder to 100 MB,
 * deleting the oldest files first and sparing those that KeepInCachePolicy keeps. A null folder
 * makes every method return null or do nothing.
 */
package fi.selbenix.editions.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.common.Helpers;
import fi.selbenix.common.IntSize;
import fi.selbenix.common.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executor;


public final class EditionsCoverCache {
    /**
     * This is 104,857,600 bytes, and deletion starts only when the summed file lengths exceed it.
     */
    private final int maxSize = 100 * 1024 * 1024; // 100MB

    @Nullable
    private final File cacheFolder;
    @NonNull
    private final Executor fsExecutor;
    @NonNull
    private final KeepInCachePolicy keepInCachePolicy;

    public EditionsCoverCache(@Nullable File cacheFolder, @NonNull Executor fsExecutor, @NonNull KeepInCachePolicy keepInCachePolicy) {
        this.cacheFolder = cacheFolder;
        this.fsExecutor = fsExecutor;
        this.keepInCachePolicy = keepInCachePolicy;

        this.purge();
    }

    private void purge() {
        final File cacheFolder = this.cacheFolder;
        if (cacheFolder == null) {
            return;
        }
        // Called on the constructing thread before the task is queued, so it runs ahead of every
        // keepInCache query made by the purge.
        keepInCachePolicy.prepare();
        fsExecutor.execute(() -> {
            try {
                File[] files = cacheFolder.listFiles();
                if (files == null) {
                    return;
                }
                if (files.length > 1) {
                    if (files.length > 1) {
                        // Sorting by ascending lastModified puts the oldest covers first, which is
                        // the order they are deleted in.
                        Arrays.sort(files, new Comparator<File>() {
                            @Override
                            public int compare(File a, File b) {
                                return kotlin.comparisons.ComparisonsKt.compareValues(a.lastModified(), b.lastModified());
                            }
                        });
                    }
                }

                long totalSize = 0;
                for (File file : files) {
                    totalSize += file.length();
                }

                if (totalSize <= maxSize) {
                    return;
                }

                // Delete oldest covers first until the cache fits, skipping ones the policy keeps
                long bytesToDelete = totalSize - maxSize;
                for (File file : files) {
                    if (bytesToDelete <= 0) {
                        return;
                    }

                    // File names are parsed as UUIDs, and a name that doesn't parse throws, which
                    // the catch below turns into the end of the whole pass.
                    UUID uuid = UUID.fromString(file.getName());

                    if (!keepInCachePolicy.keepInCache(uuid)) {
                        // The length is subtracted whether or not delete succeeds, because its
                        // result is ignored.
                        bytesToDelete -= file.length();
                        //noinspection ResultOfMethodCallIgnored
                        file.delete();
                    }
                }
            } catch (Exception e) {
                Log.error(e.getLocalizedMessage());
            }
        });
    }

    @Nullable
    public final byte[] coverBytesForEdition(@NonNull UUID editionId) {
        File cacheFolder = this.cacheFolder;
        if (cacheFolder == null) {
            return null;
        }
        String editionIdString = editionId.toString();
        // Lowercasing with a fixed locale gives the same file name whatever the device locale is.
        String lowerEditionIdString = editionIdString.toLowerCase(Locale.ENGLISH);

        File coverFile = new File(cacheFolder, lowerEditionIdString);
        if (!coverFile.isFile()) {
            return null;
        }

        return kotlin.io.FilesKt.readBytes(coverFile);
    }

    @Nullable
    public final Bitmap coverForEdition(@NonNull UUID editionId) {
        File cacheFolder = this.cacheFolder;
        if (cacheFolder == null) {
            return null;
        }
        String editionIdString = editionId.toString();
        String lowerEditionIdString = editionIdString.toLowerCase(Locale.ENGLISH);

        File coverFile = new File(cacheFolder, lowerEditionIdString);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel and drops alpha, and decodeFile returns null if the
        // file is missing or can't be decoded.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        return BitmapFactory.decodeFile(coverFile.getAbsolutePath(), options);
    }

    @Nullable
    public final IntSize coverSizeForEdition(@NonNull UUID editionId) {
        File cacheFolder = this.cacheFolder;
        if (cacheFolder == null) {
            return null;
        }
        String editionIdString = editionId.toString();
        String lowerEditionIdString = editionIdString.toLowerCase(Locale.ENGLISH);

        File coverFile = new File(cacheFolder, lowerEditionIdString);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated and decodeFile returns null
        // here.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(coverFile.getAbsolutePath(), options);

        // The out fields stay at -1 when decoding fails, so a missing or unreadable file ends
        // here, while an 800 by 1200 cover gives IntSize(800, 1200).
        if (options.outWidth < 1 || options.outHeight < 1) {
            return null;
        }

        return new IntSize(options.outWidth, options.outHeight);
    }

    public final void saveCoverForEdition(@NonNull UUID editionId, @NonNull byte[] imageBytes) {
        File cacheFolder = this.cacheFolder;
        if (cacheFolder == null) {
            return;
        }
        String editionIdString = editionId.toString();
        String lowerEditionIdString = editionIdString.toLowerCase(Locale.ENGLISH);

        Helpers.saveBytesToDisk(new File(cacheFolder, lowerEditionIdString), imageBytes);
    }
}
