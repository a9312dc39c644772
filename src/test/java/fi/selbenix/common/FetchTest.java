/*
 * Runs the manifest bulk download against a local server. One test does a full download and then
 * an offline rerun. Two tests build a one-file manifest in code whose file must be rejected: once
 * for a size mismatch, once for a path that leaves the target folder. Every test goes through run,
 * which records each reported file path in the shared files list and waits on a latch while idling
 * the main looper. The server is started before each test and stopped after it.
 */
package fi.selbenix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import fi.selbenix.common.networking.AppdataNetworkingImpl;
import fi.selbenix.common.richiefetch.Fetch;
import fi.selbenix.common.richiefetch.download.Download;
import fi.selbenix.common.richiefetch.manifest.Manifest;
import fi.selbenix.common.richiefetch.manifest.ManifestFile;
import fi.selbenix.maggio.library.start.StartSupport;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

/** The manifest bulk download (richiefetch) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FetchTest {
  private StubServer server;
  private Application app;
  private File folder;
  /**
   * Delegate callbacks add to this list, possibly off the test thread, hence the synchronized
   * wrapper. JUnit builds a new test instance per test method, so the count starts at zero in each
   * test.
   */
  private final List<String> files = Collections.synchronizedList(new ArrayList<>());

  @Before
  public void setUp() throws Exception {
    server = StartSupport.startServer();
    app = RuntimeEnvironment.getApplication();
    folder = new File(app.getFilesDir(), "assets");
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private Fetch fetch() {
    // A fresh Fetch is built per call over the same files and cache folders. A second run in the
    // same test therefore sees only what the first left on disk, not in-memory state.
    return new Fetch(new File(app.getFilesDir(), "fetch"), new File(app.getCacheDir(), "fetch"), new AppdataNetworkingImpl(app));
  }

  /** Runs the download that start begins and returns whether it succeeded. */
  private boolean run(java.util.function.Function<Download.DownloadDelegate, Download> start) throws Exception {
    // Both success and failure count the latch down, but only success sets the flag, so the return
    // value tells which one ended the wait.
    boolean[] success = {false};
    CountDownLatch done = new CountDownLatch(1);
    start.apply(new Download.DownloadDelegate() {
      @Override public void onDownloadSuccess(Download d) { success[0] = true; done.countDown(); }
      @Override public void onDownloadProgress(Download d, long downloaded, long total) { }
      @Override public void onFileDownloadedToRelativePath(Download d, String path) { files.add(path); }
      @Override public void onDownloadFail(Download d, Exception e) { done.countDown(); }
    });
    long end = System.currentTimeMillis() + 20_000;
    // Waits in 20 ms slices, idling the main looper each time, and fails with "timed out" after 20
    // seconds.
    while (!done.await(20, TimeUnit.MILLISECONDS)) {
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue("timed out", System.currentTimeMillis() < end);
    }
    return success[0];
  }

  @Test
  public void downloadsManifestFilesThenReusesThemWithoutTheServer() throws Exception {
    String url = server.url() + "/common/fetch/manifest.json";
    String manifestPath = new File(app.getFilesDir(), "manifest.store").getAbsolutePath();
    // The first run fetches the manifest by URL. The reads below expect its two files at a.txt and
    // img/b.txt under folder, each reported once.
    assertTrue(run(d -> fetch().startDownloadingManifest(url, manifestPath, folder.getAbsolutePath(), d)));
    assertEquals("alpha\n", new String(Files.readAllBytes(new File(folder, "a.txt").toPath())));
    assertEquals("bravo\n", new String(Files.readAllBytes(new File(folder, "img/b.txt").toPath())));
    assertEquals(2, files.size());

    // With the server stopped, the second run can only succeed from what the first one stored. It
    // still reports both files, which takes the count from 2 to 4.
    server.stop();
    assertTrue(run(d -> fetch().startDownloadingManifest(url, manifestPath, folder.getAbsolutePath(), d)));
    assertEquals(4, files.size());
  }

  @Test
  public void fileOfAnotherSizeThanTheManifestFailsTheDownload() throws Exception {
    // The served a.txt holds "alpha" plus a newline, which is 6 bytes. Declaring 7 must therefore
    // fail the download and leave no a.txt behind.
    Manifest manifest = new Manifest(server.url() + "/common/fetch/",
        Collections.singletonList(new ManifestFile("a.txt", 7, server.url() + "/common/fetch/a.txt")));
    assertFalse(run(d -> fetch().startDownloadingManifest(manifest, folder.getAbsolutePath(), d)));
    assertFalse(new File(folder, "a.txt").exists());
  }

  @Test
  public void filePathOutsideTheFolderFailsTheDownload() throws Exception {
    Manifest manifest = new Manifest(server.url() + "/common/fetch/",
        Collections.singletonList(new ManifestFile("../evil.txt", 6, server.url() + "/common/fetch/a.txt")));
    assertFalse(run(d -> fetch().startDownloadingManifest(manifest, folder.getAbsolutePath(), d)));
    assertFalse(new File(folder.getParentFile(), "evil.txt").exists());
  }
}
