package fi.selbenix.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import android.util.AtomicFile;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper and utility methods.
 */
public class Helpers {
    public static String sha256Hash(String in) {
        try {
            return bytesToHexString(sha256Hash(in.getBytes("UTF-8"))); //$NON-NLS-0$
        } catch (UnsupportedEncodingException e) {
            return ""; //$NON-NLS-0$
        }
    }

    public static byte[] sha256Hash(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256"); //$NON-NLS-0$
            md.update(data);
            return md.digest();
        } catch (NoSuchAlgorithmException nsae) {
            throw new RuntimeException(nsae);
        }
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder hexstring = new StringBuilder(2 * bytes.length);

        for (byte b: bytes) {
            // For a Byte, %x prints the unsigned value, so (byte) -1 gives "ff". A 32-byte SHA-256
            // digest gives 64 characters.
            hexstring.append(String.format("%02x", b)); //$NON-NLS-0$
        }
        return hexstring.toString();
    }

    public static int clamp(int value, int min, int max) {
        // Example: clamp(5, 0, 3) = 3. If min > max, the result is always min.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Converts density-independent pixel to device pixels.
     * @param context Android context
     * @param dp dp to convert to pixels.
     * @return pixels
     */
    public static float convertDpToPixels(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Converts pixels to density-independent pixels.
     * @param context Android context
     * @param px pixels to convert to dp
     * @return dp
     */
    public static float convertPixelsToDp(Context context, float px) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixels. With density 2.0, 100 px gives 50 dp.
        return px / (metrics.density);
    }

    /**
     * Copies directory to destination.
     *
     * @param source directory to copy
     * @param destination destination
     * @return true if successful, false if not
     */
    public static boolean copyDirectory(File source, File destination) {
        try {
            Log.verbose("Copying directory " + source.getPath() + //$NON-NLS-0$
                    " to " + destination.getPath()); //$NON-NLS-0$
            // Returns false on any exception. A partial copy may remain in the destination.
            FileUtils.copyDirectory(source, destination);
            return true;
        } catch (Exception e) {
            Log.error(e.toString());
            return false;
        }
    }

    public static boolean copyFile(File source, File destination) {
        try {
            Log.verbose("Copying " + source.getPath() +
                    " to " + destination.getPath()); //$NON-NLS-0$
            FileUtils.copyFile(source, destination);
            return true;
        } catch (Exception e) {
            Log.debug(e.toString());
            return false;
        }
    }

    public static boolean deleteDirectory(File directory) {
        try {
            Log.verbose("Deleting directory " + directory.getPath());
            FileUtils.deleteDirectory(directory);
            return true;
        } catch (Exception e) {
            Log.debug(e.toString());
            return false;
        }
    }

    /**
     * Rename directory to temporary place and start deleting it in background thread.
     * If renaming fails, the directory is deleted on the calling thread.
     */
    public static final void deleteDirectoryInBackground(@NonNull final File directory, @NonNull File tempRootDirectory, @NonNull Executor executor) {
        try {
            // createTempFile reserves a unique name in tempRootDirectory. Deleting the placeholder
            // frees that name as the target of renameTo. The rename is the only step on the
            // calling thread when it succeeds.
            final File uniquedTempDest = File.createTempFile("directory", "", tempRootDirectory);
            uniquedTempDest.delete();
            if (directory.renameTo(uniquedTempDest)) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Up to three attempts; if all fail, the renamed directory stays under
                        // tempRootDirectory and only errors are logged.
                        for (int attempt = 0; attempt < 3; attempt++) {
                            if (Helpers.deleteDirectory(uniquedTempDest)) {
                                return;
                            }
                            Log.error("Failed deleting directory '" + uniquedTempDest + "'.");
                        }
                    }
                });

            } else {
                Log.error("Moving directory to temp location failed. Directory '" +
                        directory.getAbsolutePath() + "', temp location '" + uniquedTempDest.getAbsolutePath() + "'.");
                // Fallback when the rename fails: the deletion runs on the calling thread with the
                // same three attempts.
                for (int attempt = 0; attempt < 3; attempt++) {
                    if (Helpers.deleteDirectory(directory)) {
                        return;
                    }
                    Log.error("Failed deleting directory '" + directory.getAbsolutePath() + "'.");
                }
            }
        } catch (Exception e) {
            // Includes a failure of createTempFile itself, in which case nothing is moved or
            // deleted.
            Log.error("Deleting directory failed.", e);
        }
    }

    public static long getDateAsSeconds() {
        return getDateAsSeconds(new Date());
    }

    public static long getDateAsSeconds(Date date) {
        // Integer division truncates toward zero: -1500 ms gives -1, not -2.
        return date.getTime() / 1000;
    }

    /**
     * Any failure returns null, which callers cannot tell apart from a stored null.
     */
    public static Object deserialize(byte[] bytes) {
        Object result = null;

        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInput in = new ObjectInputStream(bis);
            result = in.readObject();
        } catch (Exception e) {
            Log.debug(e.toString());
        }

        return result;
    }

    /**
     * Returns the average display dpi divided by the default density (160).
     * @param context Android context
     * @return Display dpi scale as floating-point value.
     */
    public static float getDisplayDpiScale(@NonNull Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: xdpi 320 and ydpi 480 give 400 / 160 = 2.5.
        return (float)((metrics.xdpi + metrics.ydpi) / 2 / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Returns the display dpi scale rounded up to an int, and at minimum 1.
     * @param context Android context
     * @return Display dpi scale as integer value.
     */
    public static int getDisplayDpiScaleCeiled(@NonNull Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a scale of 2.5 becomes 3. A display reporting 0 dpi still gives 1.
        int dpiScale = (int)Math.ceil((metrics.xdpi + metrics.ydpi) / 2 / DisplayMetrics.DENSITY_DEFAULT);
        return Math.max(dpiScale, 1);
    }

    /**
     * Returns the number of device pixels in one dp.
     */
    public static float getDisplayDensityScale(@NonNull Context context) {
        return convertDpToPixels(context, 1);
    }

    public static IntSize getDisplayResolution(@NonNull Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new IntSize(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Returns the display resolution as dp.
     * @param context Android context.
     * @return dp size.
     */
    public static IntSize getDisplayResolutionDP(@NonNull Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: 1080 px at density 2.625 is 411.43, which rounds to 411 dp.
        return new IntSize(Math.round(metrics.widthPixels / metrics.density),
                Math.round(metrics.heightPixels / metrics.density));
    }

    /**
     * Returns the square maximum display resolution as dp.
     * @param context Android context.
     * @return square maximum dp size.
     */
    public static IntSize getSquaredMaxDisplayResolutionDP(@NonNull Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Both sides use the longer display edge, so the size is the same in portrait and
        // landscape.
        int maxResDP = Math.round(Math.max(metrics.widthPixels, metrics.heightPixels) / metrics.density);
        return new IntSize(maxResDP, maxResDP);
    }

    /**
     * Returns the average of the horizontal and vertical dpi of the display.
     * @param context Android context
     * @return Device pixel density dpi value.
     */
    public static float getDeviceDpi(@NonNull Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (metrics.xdpi + metrics.ydpi) / 2;
    }

    /**
     * Size of a folder and all of its subfolders in bytes.
     * @param file Folder to measure.
     * @return Folder size in bytes, 0 if the folder cannot be listed
     */
    public static long getFolderSize(File file) {
        // Returns null for a non-directory or an I/O error, so a plain file passed in measures 0,
        // not its length.
        File[] files = file.listFiles();
        long size = 0;

        if (files != null) {
            for (File subfile : files) {
                if (subfile != null) {
                    // Directories are measured recursively; only regular files add their length.
                    size += subfile.isFile() ? subfile.length() : getFolderSize(subfile);
                }
            }
        }

        return size;
    }

    public static byte[] getGzippedBytes(byte[] bytes) {
        GZIPOutputStream out = null;
        byte[] compressed = null;

        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            out = new GZIPOutputStream(os);
            out.write(bytes);
            out.flush();
            // Closing writes the GZIP trailer, which flush does not; it must happen before
            // toByteArray. The second close in finally then has no effect. The method returns null
            // on failure.
            out.close();
            compressed = os.toByteArray();
        } catch (Exception e) {
            Log.error(e);
            compressed = null;
        } finally {
            try {
                if (null != out) {
                    out.close();
                }
            } catch (Exception e) {
                Log.error(e);
            }
        }
        return compressed;
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // MATCH_DEFAULT_ONLY counts only activities that can be started by an implicit intent.
        return list.size() > 0;
    }

    /**
     * Load data from disk, return bytes. Return null on failure.
     * @param file data load location
     * @return bytes or null
     */
    public static byte[] loadBytesFromDisk(File file) {
        byte[] bytes = null;

        try {
            Log.verbose("Loading " + file.getPath());

            InputStream is = null;

            try {
                is = FileUtils.openInputStream(file);
                // Reads file.length() bytes. Any failure, including a missing file, is logged at
                // debug level and returns null.
                bytes = IOUtils.toByteArray(is, file.length());
            } finally {
                IOUtils.closeQuietly(is);
            }
        } catch (Exception e) {
            Log.debug(e);
        }

        return bytes;
    }

    public static JSONArray loadJsonArray(File jsonFile) {
        JSONArray json = null;
        // Returns null for a missing, unreadable or unparsable file; only the log tells these
        // apart.
        if (jsonFile.exists()) {
            String jsonString = Helpers.loadStringFromDisk(jsonFile);
            if (jsonString == null) {
                Log.warn("Could not load file: " + jsonFile.toString());
            } else {
                try {
                    json = new JSONArray(jsonString);
                } catch (JSONException e) {
                    Log.warn("Could not parse JSON from file: " + jsonFile);
                    Log.warn(e);
                }
            }
        } else {
            Log.warn("File does not exist: " + jsonFile.toString());
        }
        return json;
    }

    public static JSONObject loadJsonObject(File jsonFile) {
        JSONObject json = null;
        if (jsonFile.exists()) {
            String jsonString = Helpers.loadStringFromDisk(jsonFile);
            if (jsonString == null) {
                Log.warn("Could not load file: " + jsonFile.toString());
            } else {
                try {
                    json = new JSONObject(jsonString);
                } catch (JSONException e) {
                    Log.warn("Could not parse JSON from file: " + jsonFile);
                    Log.warn(e);
                }
            }
        } else {
            Log.warn("File does not exist: " + jsonFile.toString());
        }
        return json;
    }

    /**
     * Reads R.raw file to string
     * @param context       resource context
     * @param rawResourceId resource id
     * @return resource as string
     */
    public static String loadRawStringResource(Context context, int rawResourceId) {
        InputStream inputStream = context.getResources().openRawResource(rawResourceId);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        String line = "";
        StringBuilder builder = new StringBuilder();

        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                // Every line, including the last, ends with "\n", so original line endings become
                // "\n". The method returns null on a read error.
                builder.append("\n");
            }
        } catch (Exception e) {
            Log.error(e);
            return null;
        } finally {
            IOUtils.closeQuietly(reader);
        }

        return builder.toString();
    }

    public static String loadStringFromDisk(File file) {
        String string = null;

        try {
            Log.verbose("Loading " + file.getPath());
            string = FileUtils.readFileToString(file);
        } catch (Exception e) {
            Log.debug(e.toString());
        }

        return string;
    }

    /**
     * Save data to disk. Return true on success.
     * @param file Related file to data save location
     * @param bytes Data in bytes
     * @return true on success, false on failure
     */
    public static boolean saveBytesToDisk(File file, byte[] bytes) {
        AtomicFile atomicFile = new AtomicFile(file);
        FileOutputStream fos = null;

        try {
            Log.verbose("Saving to " + file.getPath());
            // If startWrite throws, fos is still null when failWrite runs below. A failure there
            // is only logged, and the method returns false.
            fos = atomicFile.startWrite();
            fos.write(bytes);
            atomicFile.finishWrite(fos);
            return true;
        } catch (Exception e) {
            Log.error(e);

            try {
                atomicFile.failWrite(fos);
            } catch (Exception e1) {
                Log.error(e1);
            }
        }
        return false;
    }

    public static boolean saveStringToDisk(File file, String string) {
        return saveBytesToDisk(file, string.getBytes());
    }

    /**
     * Any failure returns null after a debug log.
     */
    public static byte[] serialize(Object obj) {
        byte[] bytes = null;

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(obj);
            bytes = bos.toByteArray();
        } catch (Exception e) {
            Log.debug(e.toString());
        }

        return bytes;
    }
}
