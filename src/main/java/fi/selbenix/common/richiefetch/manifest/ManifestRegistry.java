package fi.selbenix.common.richiefetch.manifest;

import fi.selbenix.common.files.AtomicFileDataStore;
import fi.selbenix.common.files.RelativePathFactory;

import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The manifests whose files were downloaded, each with its files folder, so that a file already on
 * disk for one manifest is copied rather than downloaded again for another. Stored manifests are
 * kept in the store as relative paths (manifest path to folder); ephemeral ones only in memory.
 */
public class ManifestRegistry {
    private final AtomicFileDataStore mStore;
    private final RelativePathFactory mPathFactory;
    private final Map<Manifest, String> mEphemeral = new LinkedHashMap<>();

    public ManifestRegistry(AtomicFileDataStore store, RelativePathFactory pathFactory) {
        mStore = store;
        mPathFactory = pathFactory;
    }

    public synchronized void registerEphemeralManifest(Manifest manifest, String filesFolderPath) {
        mEphemeral.put(manifest, filesFolderPath);
    }

    public synchronized void registerManifestFromPath(String manifestPath, String filesFolderPath) {
        JSONObject registered = readStore();
        try {
            registered.put(mPathFactory.relativePath(manifestPath), mPathFactory.relativePath(filesFolderPath));
        } catch (Exception e) {
            return;
        }
        mStore.write(registered.toString());
    }

    /** The path of a finished file with this URL and size in a registered files folder, or null. */
    public synchronized String existingFilePath(String url, long size) {
        Map<Manifest, String> manifests = new LinkedHashMap<>(mEphemeral);
        JSONObject registered = readStore();
        for (Iterator<String> it = registered.keys(); it.hasNext(); ) {
            String manifestPath = it.next();
            Manifest manifest = ManifestPersistence.parseManifestFromPath(mPathFactory.absolutePath(manifestPath));
            if (manifest != null) {
                manifests.put(manifest, mPathFactory.absolutePath(registered.optString(manifestPath)));
            }
        }
        for (Map.Entry<Manifest, String> entry : manifests.entrySet()) {
            for (ManifestFile file : entry.getKey().getFiles()) {
                File onDisk = new File(entry.getValue(), file.getPath());
                if (file.getUrl().equals(url) && file.getSize() == size && onDisk.length() == size && onDisk.isFile()) {
                    return onDisk.getAbsolutePath();
                }
            }
        }
        return null;
    }

    private JSONObject readStore() {
        String stored = mStore.read();
        try {
            return stored == null ? new JSONObject() : new JSONObject(stored);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
