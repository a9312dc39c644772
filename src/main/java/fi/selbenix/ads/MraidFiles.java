package fi.selbenix.ads;

import java.io.File;

/**
 * Stand-in for the ad service's MRAID script files: where the script of a version lives.
 */
final class MraidFiles {
    private final File mMraidFile;

    MraidFiles(File baseDir, String version, String suffix) {
        mMraidFile = new File(baseDir, version + suffix);
    }

    File getMraidFile() {
        return mMraidFile;
    }
}
