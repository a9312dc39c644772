/*
 * An InputStream whose reads block until another thread supplies the data, either as a byte array
 * or as a file on disk. Both supplier methods wrap the source in a BufferedInputStream and release
 * a one-count CountDownLatch, and every read delegates to that stream. A read with no source yet
 * waits up to 60 seconds and then reports end of stream (-1) if none has arrived. After close, a
 * later fileIsOnDisk only releases waiting readers and does not open the file.
 */
package fi.selbenix.maggio.library.news.asset;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class BlockingFileInputStream extends InputStream {
    private BufferedInputStream bufferedInputStream;
    /**
     * Count of one: the first supplier call releases every reader blocked in await, and later
     * awaits return at once.
     */
    private final CountDownLatch latch = new CountDownLatch(1);
    /**
     * Volatile so that a close on one thread is seen by fileIsOnDisk running on another.
     */
    private volatile boolean closed;

    public void bytesAreInMemory(byte[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(array));

        this.bufferedInputStream = stream;

        if (latch.getCount() > 0) {
            latch.countDown();
        }
    }

    public void fileIsOnDisk(File file) {
        try {
            Intrinsics.checkNotNullParameter(file, "file");
            // Already closed: wake any waiting readers without opening the file; they then find no
            // stream and return -1.
            if (closed) {
                latch.countDown();
                return;
            }
            BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file));

            this.bufferedInputStream = stream;

            if (latch.getCount() > 0) {
                latch.countDown();
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException reaches the caller unchanged, although fileIsOnDisk declares
            // no checked exceptions.
            throw sneakyThrow(e);
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        try {
            if (bufferedInputStream == null) {
                // The boolean result of await is ignored, so a timeout and a release are told
                // apart only by the null check below.
                latch.await(60, TimeUnit.SECONDS);
            }

            if (bufferedInputStream != null) {
                return bufferedInputStream.read(b, off, len);
            }

            // No source arrived within the wait, so the read reports end of stream.
            return -1;
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public int read() throws IOException {
        try {
            if (bufferedInputStream == null) {
                latch.await(60, TimeUnit.SECONDS);
            }

            if (bufferedInputStream != null) {
                return bufferedInputStream.read();
            }

            return -1;
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public int read(byte[] b) throws IOException {
        try {
            if (bufferedInputStream == null) {
                latch.await(60, TimeUnit.SECONDS);
            }

            if (bufferedInputStream != null) {
                return bufferedInputStream.read(b);
            }

            return -1;
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void close() throws IOException {
        super.close();
        // Set after super.close so that a file supplied later is not opened.
        closed = true;

        if (bufferedInputStream != null) {
            bufferedInputStream.close();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception object propagates unchanged; the
        // RuntimeException return type is never produced and only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
