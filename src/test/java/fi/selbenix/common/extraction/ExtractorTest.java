/*
 * Checks that an extractor writes archive entries into a target folder and refuses entries that
 * climb out of it. ZipExtractor plugs java.util.zip into the extractor's compressed-stream hook.
 * zip builds a one-entry archive in memory to feed it.
 */
package fi.selbenix.common.extraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtractorTest {
  /**
   * Gives each test a fresh temporary folder, deleted afterwards.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** A zip-backed extractor, as a subclass supplies it. */
  static class ZipExtractor extends Extractor {
    @Override
    public CompressedInputStream getCompressedStream(InputStream base) {
      // Reads go through zip so that entry bytes come out inflated, while the raw base stream is
      // what the superclass constructor receives.
      ZipInputStream zip = new ZipInputStream(base);
      return new CompressedInputStream(base) {
        @Override public CompressedEntry getNextEntry() throws IOException {
          // Returning null at the end of the archive signals that no entries remain.
          ZipEntry e = zip.getNextEntry();
          return e == null ? null : new CompressedEntry() {
            @Override public String getRelativePath() { return e.getName(); }
            // ZipEntry reports -1 when the size is unknown. Entries read by ZipInputStream from
            // archives written by zip below, using ZipOutputStream's default DEFLATED method,
            // typically give -1 here.
            @Override public long getSize() { return e.getSize(); }
            @Override public boolean isDirectory() { return e.isDirectory(); }
          };
        }
        @Override public int read(byte[] b, int offset, int count) throws IOException { return zip.read(b, offset, count); }
        @Override public void close() throws IOException { zip.close(); }
      };
    }
  }

  private static InputStream zip(String name, String content) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Closing the ZipOutputStream through try-with-resources writes the central directory; only
    // after that are the bytes a complete archive.
    try (ZipOutputStream out = new ZipOutputStream(bytes)) {
      out.putNextEntry(new ZipEntry(name));
      out.write(content.getBytes());
    }
    return new ByteArrayInputStream(bytes.toByteArray());
  }

  /** A zip extracts into the target; an entry "../x" that leaves the target is refused. */
  @Test
  public void zipExtractsAndEscapingEntryIsRefused() throws Exception {
    File target = tmp.newFolder("out");
    // The archive has no separate entry for the folder d, so the test expects extract to create
    // it.
    assertTrue(new ZipExtractor().extract(zip("d/a.txt", "hello"), target));
    assertEquals("hello", new String(Files.readAllBytes(new File(target, "d/a.txt").toPath())));

    assertFalse(new ZipExtractor().extract(zip("../x", "evil"), target));
    // tmp.getRoot() is the parent of out, which is where "../x" would have landed.
    assertFalse(new File(tmp.getRoot(), "x").exists());
  }
}
