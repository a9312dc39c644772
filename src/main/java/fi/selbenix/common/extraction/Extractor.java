/*
 * Unpacks archive streams entry by entry; subclasses supply the format through
 * getCompressedStream, and a FileReceiver decides where entries go. The extract overloads narrow a
 * file or stream down to one driver, which brackets the work with listener onStart and onComplete
 * calls. The driver pulls entries from the decoder, sends directories to foundDirectory and
 * streams file contents through beginReceivingFile, takeEphemeralFileData and endReceivingFile,
 * stopping at the first step that returns false. The default receiver writes each file to a temp
 * file beside its target and renames it into place once complete.
 */
package fi.selbenix.common.extraction;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.Log;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kotlin.jvm.internal.Intrinsics;

import org.apache.commons.io.IOUtils;

public abstract class Extractor {
    /**
     * Size in bytes of both the read buffer for entry data and the output buffer of each file
     * being written.
     */
    private static final int BUFFER_MAX = 8192;
    /**
     * Optional; every notify helper checks it for null, so with no listener all file entries are
     * extracted and no callbacks run.
     */
    private Listener mListener;

    public boolean extract(final File sourceFile, final File destinationDir) {
        InputStream is = null;
        try {
            is = new FileInputStream(sourceFile);
        } catch (final IOException ex) {
            Log.error(ex);
            return false;
        }

        return extract(is, destinationDir);
    }

    public boolean extract(final InputStream stream, final File destinationDir) {
        // Writes under destinationDir through a new FileSystemFileReceiver, which creates the
        // directory when needed.
        return extract(stream, new FileSystemFileReceiver(destinationDir));
    }

    /**
     * Wraps the raw stream in the subclass's decoder; extractInternal calls it once per
     * extraction, after the receiver is ready.
     */
    public abstract CompressedInputStream getCompressedStream(InputStream baseStream);

    public boolean extract(final InputStream stream, final FileReceiver receiver) {
        notifyListenerOnStart();
        // onComplete gets the same result whether extraction succeeded or stopped with false
        // partway; an unchecked exception thrown out of extractInternal skips it.
        final var isSuccess = extractInternal(stream, receiver);
        notifyListenerOnComplete(this, isSuccess);
        return isSuccess;
    }

    private boolean extractInternal(final InputStream stream, final FileReceiver receiver) {
        // Fails before any decoder is created, so on this path there is no compressed stream to
        // close.
        if (!receiver.prepareReceiving()) {
            return false;
        }

        final byte[] buffer = new byte[BUFFER_MAX];

        final var zipStream = getCompressedStream(stream);

        try {
            // A null from getNextEntry marks the end of the archive; each pass handles exactly one
            // entry.
            for (CompressedEntry zipEntry = null; (zipEntry = zipStream.getNextEntry()) != null; ) {
                final var relativeFilename = zipEntry.getRelativePath();
                final var isDirectoryEntry = zipEntry.isDirectory();

                if (isDirectoryEntry) {
                    // A refused directory aborts the whole extraction, leaving entries written
                    // earlier in place.
                    if (!receiver.foundDirectory(relativeFilename)) {
                        return false;
                    }
                } else {
                    // Skipped file entries are never passed to the receiver and get no
                    // onExtractedFile call.
                    if (!shouldExtractFileEntry(zipEntry)) {
                        Log.debug("Skipping file '" + zipEntry.getRelativePath() + "'.");
                        continue;
                    }

                    Log.debug("Extracting file '" + zipEntry.getRelativePath() + "'.");

                    if (!receiver.beginReceivingFile(relativeFilename)) {
                        return false;
                    }

                    // Copies the entry in chunks until read reports -1 for the end of the entry or
                    // the receiver rejects a chunk; n keeps which of the two ended the loop.
                    var n = 0;
                    do {
                        n = zipStream.read(buffer, 0, buffer.length);

                        if (n != -1 && receiver.takeEphemeralFileData(buffer, 0, n)) {
                            continue;
                        }

                        break;
                    } while (true);

                    // An n of -1 means the entry was read to its end; any other value means the
                    // receiver refused data, so extraction stops without ending the file.
                    if (n == -1) {
                        if (!receiver.endReceivingFile()) {
                            return false;
                        }

                        // The listener hears of a file only after endReceivingFile has placed it.
                        notifyListenerOnExtractedFile(relativeFilename);
                    } else {
                        return false;
                    }
                }
            }

            Log.verbose("no more entries in stream");
            return true;
        } catch (final IOException ex) {
            // Read and entry errors end extraction with false instead of propagating.
            Log.error("Extract failed: " + ex.getMessage(), ex);
            return false;
        } finally {
            // Runs on every return inside the try, including the early false ones, so the decoder
            // is closed whatever the outcome.
            IOUtils.closeQuietly(zipStream);
        }
    }

    public void setListener(final Listener listener) {
        this.mListener = listener;
    }

    private void notifyListenerOnStart() {
        // Reads the field once, so the null check and the call use the same listener even if
        // setListener runs in between.
        final var listener = this.mListener;
        if (listener != null) {
            listener.onStart();
        }
    }

    private void notifyListenerOnComplete(final Extractor forkExtractor, final boolean isSuccess) {
        final var listener = this.mListener;
        if (listener != null) {
            // The listener receives this extractor as forkExtractor.
            listener.onComplete(forkExtractor, isSuccess);
        }
    }

    private boolean shouldExtractFileEntry(final CompressedEntry entry) {
        final var listener = this.mListener;
        // Without a listener every file entry is extracted; the size passed is whatever the entry
        // reports.
        return (listener != null) ? listener.shouldExtractFile(entry.getRelativePath(), entry.getSize()) : true;
    }

    private void notifyListenerOnExtractedFile(final String filename) {
        final var listener = this.mListener;
        if (listener != null) {
            listener.onExtractedFile(filename);
        }
    }

    /**
     * Holds at most one file in progress: the three nullable fields are set by beginReceivingFile
     * and cleared together by endReceivingFile, and the assertions in the other methods check that
     * state, so one instance handles files strictly one after another.
     */
    public static class FileSystemFileReceiver implements FileReceiver {
        File mTempFile = null;
        File mDestinationFile = null;
        BufferedOutputStream mFileOutputStream = null;
        final File mDestinationBaseDir;

        public FileSystemFileReceiver(final File destinationBaseDir) {
            this.mDestinationBaseDir = destinationBaseDir;
        }

        @Override
        public boolean prepareReceiving() {
            // A plain file at the destination path can't hold entries, so it is reported and
            // extraction stops before anything is written.
            if (mDestinationBaseDir.exists() && mDestinationBaseDir.isFile()) {
                Log.error(("Cannot extract to destination - path exists and is a file: " + mDestinationBaseDir));

                return false;
            }

            // An existing directory is reused as is; entries replace files of the same name in it.
            if (!mDestinationBaseDir.exists() && !mDestinationBaseDir.mkdirs()) {
                Log.error("Couldn't create destination directory at " + mDestinationBaseDir);
                return false;
            }

            Log.debug("Extracting to " + mDestinationBaseDir);

            return true;
        }

        @Override
        public boolean beginReceivingFile(final String fileRelativePath) {
            // The previous file must have been ended, or these fields would still be set.
            Assertions.assertTrue(mTempFile == null);
            Assertions.assertTrue(mDestinationFile == null);
            Assertions.assertTrue(mFileOutputStream == null);

            final var destinationFile = new File(this.mDestinationBaseDir, fileRelativePath);
            // Rejects entry names whose resolved path leaves the base, such as "../x".
            if (!isInsideDestinationBaseDir(destinationFile)) {
                Log.error("Entry path is outside the destination directory: " + fileRelativePath);
                return false;
            }

            this.mDestinationFile = destinationFile;

            final var directory = mDestinationFile.getParentFile();
            // Creates intermediate directories that the archive did not list as separate entries.
            if (!createDirectoriesIfNeeded(directory)) {
                Log.error("Could not create directory: " + directory.getAbsolutePath());
                return false;
            }

            try {
                // The temp file sits in the target's own directory, named like
                // report.txt-<random>.tmp, so the final rename stays within that directory.
                this.mTempFile = File.createTempFile((mDestinationFile.getName() + "-"), null, directory);
                this.mFileOutputStream = new BufferedOutputStream(
                    new FileOutputStream(this.mTempFile), BUFFER_MAX);
                return true;
            } catch (final IOException ex) {
                Log.error("Couldn't create temp file", ex);
                return false;
            }
        }

        private static boolean createDirectoriesIfNeeded(final File directory) {
            // True when the directory already exists or mkdirs creates it along with any missing
            // parents.
            return directory.exists() || directory.mkdirs();
        }

        /**
         * Compares canonical paths, which resolve "..", "." and symbolic links. With base
         * /data/out, entry "../evil" resolves to /data/evil and fails; /data/outside also fails
         * because the prefix tested is /data/out/ with the separator; the base itself matches
         * through equals.
         */
        private boolean isInsideDestinationBaseDir(final File file) {
            try {
                final String basePath = mDestinationBaseDir.getCanonicalPath();
                final String filePath = file.getCanonicalPath();
                final String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
                return filePath.equals(basePath) || filePath.startsWith(basePrefix);
            } catch (final IOException ex) {
                // A path that can't be resolved counts as outside, so its entry is refused.
                Log.error("Couldn't resolve path " + file, ex);
                return false;
            }
        }

        @Override
        public boolean takeEphemeralFileData(final byte[] data, final int offset, final int length) {
            // Only valid between beginReceivingFile and endReceivingFile.
            Assertions.assertTrue(mFileOutputStream != null);

            try {
                // Data goes to the temp file, never straight to the destination, so a failure
                // midway leaves any earlier destination file untouched.
                mFileOutputStream.write(data, offset, length);
                return true;
            } catch (final IOException ex) {
                Log.error("Couldn't create write data to file", ex);
                return false;
            }
        }

        @Override
        public boolean endReceivingFile() {
            Assertions.assertTrue(mFileOutputStream != null);
            Assertions.assertTrue(mDestinationFile != null);

            // Flushes the buffered data before the temp file is renamed. A failed flush (a full
            // disk) fails the file, so no truncated file takes the destination's place.
            boolean flushed = true;
            try {
                mFileOutputStream.close();
            } catch (final IOException ex) {
                Log.error("Couldn't write data to file", ex);
                flushed = false;
            }

            // Removes any earlier file at the destination so the temp file can take its name; the
            // result of the delete is not checked.
            mDestinationFile.delete();

            final var localFile = mTempFile;
            final var destinationFile = mDestinationFile;

            // State is cleared before any return, so the next beginReceivingFile or foundDirectory
            // passes its assertions even after a failure.
            this.mTempFile = null;
            this.mDestinationFile = null;
            this.mFileOutputStream = null;

            if (!flushed) {
                return false;
            }

            if (localFile != null) {
                // A failed rename returns false, which ends the whole extraction.
                if (!localFile.renameTo(destinationFile)) {
                    Log.error(
                        "failed to rename " + localFile + " -> " + destinationFile + ", exiting extractInternal"
                    );
                    return false;
                }
            }

            return true;
        }

        @Override
        public boolean foundDirectory(final String directoryRelativePath) {
            // Directory entries may only arrive between files, never while one is being received.
            Assertions.assertTrue(mTempFile == null);
            Assertions.assertTrue(mDestinationFile == null);
            Assertions.assertTrue(mFileOutputStream == null);

            final var path = new File(mDestinationBaseDir, directoryRelativePath);

            if (!isInsideDestinationBaseDir(path)) {
                Log.error("Entry path is outside the destination directory: " + directoryRelativePath);
                return false;
            }

            // An existing directory counts as success, so repeated directory entries do no harm.
            if (!path.exists()) {
                if (!path.mkdirs()) {
                    Log.error("Couldn't create destination directory for file: " + path);
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * extractInternal treats a null from getNextEntry as the end of the archive and -1 from read
     * as the end of the current entry's data.
     */
    public static abstract class CompressedInputStream implements Closeable {
        public abstract CompressedEntry getNextEntry() throws IOException;

        public abstract int read(byte[] b, int offset, int count) throws IOException;

        /**
         * The base class does not keep baseStream.
         */
        public CompressedInputStream(final InputStream baseStream) {
            super();
        }
    }

    public static abstract class CompressedEntry {

        public abstract String getRelativePath();

        public String getFileName() {
            final var relativePath = getRelativePath();
            final var separatorIndex = relativePath.lastIndexOf(File.separatorChar);

            // Returns the text after the last platform separator, so "docs/a.txt" gives "a.txt"
            // where the separator is "/", and the whole path when there is none.
            return (separatorIndex == -1) ? relativePath : relativePath.substring(separatorIndex + 1);
        }

        public abstract long getSize();

        public abstract boolean isDirectory();
    }

    /**
     * extractInternal calls prepareReceiving once, then for each entry either foundDirectory, or
     * beginReceivingFile, takeEphemeralFileData per chunk and endReceivingFile; any false return
     * stops the extraction. The data buffer is reused for the next chunk, so implementations must
     * copy what they keep.
     */
    public interface FileReceiver {
        boolean prepareReceiving();

        boolean beginReceivingFile(String fileRelativePath);

        boolean endReceivingFile();

        boolean takeEphemeralFileData(byte[] data, int offset, int length);

        boolean foundDirectory(String directoryRelativePath);
    }

    /**
     * Every callback defaults to doing nothing and shouldExtractFile to true, so subclasses
     * override only what they need.
     */
    public static abstract class Listener {
        public void onStart() {
            // Default implementation is empty
        }

        public void onComplete(final Extractor forkExtractor, final boolean isSuccess) {
            // Default implementation is empty
        }

        /**
         * Returning false skips that file entry without stopping extraction; directory entries are
         * never filtered.
         */
        public boolean shouldExtractFile(final String filename, final long size) {
            return true;
        }

        public void onExtractedFile(final String filename) {
            // Default implementation is empty
        }
    }
}
