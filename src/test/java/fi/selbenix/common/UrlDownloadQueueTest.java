/*
 * Tests the networking layer's download queue against a local server serving a short fixed text.
 * It covers downloads to memory and to a file, resuming a partial file, ETag revalidation and
 * cancellation. Each download is created through AppdataNetworkingImpl and given a listener before
 * it is queued. The test then awaits a latch while idling the main looper, so callbacks posted
 * there run. Each test starts and stops its own server.
 */
package fi.selbenix.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import fi.selbenix.common.networking.AppdataNetworkingImpl;
import fi.selbenix.common.networking.EtagDownload;
import fi.selbenix.common.urldownload.URLDownload;
import fi.selbenix.maggio.library.start.StartSupport;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;

/** The download queue over the Cronet stand-in, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class UrlDownloadQueueTest {
  /**
   * The expected body of fox.txt. getBytes uses the platform charset, which gives the same bytes
   * for this ASCII text.
   */
  private static final byte[] FOX = "The quick brown fox jumps over the lazy dog.\n".getBytes();
  private StubServer server;
  private AppdataNetworkingImpl networking;
  private URL fox;

  @Before
  public void setUp() throws Exception {
    server = StartSupport.startServer();
    networking = new AppdataNetworkingImpl(RuntimeEnvironment.getApplication());
    fox = new URL(server.url() + "/common/fox.txt");
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /** Queues the download and waits for its completion; returns whether it succeeded. */
  private boolean run(URLDownload download) throws InterruptedException {
    // The one-slot array lets the anonymous listener store the outcome. Counting down the latch
    // after writing it makes the value visible once await returns.
    boolean[] success = {false};
    CountDownLatch done = new CountDownLatch(1);
    // The listener is set before queueing, so the completion cannot be missed.
    download.setListener(new URLDownload.Listener() {
      @Override
      public void onCompletion(URLDownload d, boolean ok, Exception e) {
        success[0] = ok;
        done.countDown();
      }
    });
    networking.queueDownload(download);
    await(done);
    return success[0];
  }

  private static void await(CountDownLatch latch) throws InterruptedException {
    long end = System.currentTimeMillis() + 20_000;
    // Returns once the latch opens. Meanwhile it idles the main looper every 20 ms and fails with
    // "timed out" after 20 seconds.
    while (!latch.await(20, TimeUnit.MILLISECONDS)) {
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue("timed out", System.currentTimeMillis() < end);
    }
  }

  @Test
  public void downloadsToMemoryAndFileWithSdkHeaders() throws Exception {
    URLDownload memory = networking.downloadToMemory(fox);
    // The SDK version header is already among the request headers before the download is queued.
    assertEquals("202404014", memory.getRequestHeaders().get("Richie-SDK-Version"));
    assertTrue(run(memory));
    // A 200 status means the whole body came back, unlike the 206 in the resume test.
    assertEquals(200, memory.getHttpStatusCode());
    assertArrayEquals(FOX, memory.getDownloadedBytes());

    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/fox.txt");
    assertTrue(run(networking.downloadToFile(fox, file)));
    assertArrayEquals(FOX, Files.readAllBytes(file.toPath()));
  }

  @Test
  public void resumesPartialFile() throws Exception {
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fox.part");
    // The file starts with the first 10 bytes, "The quick ". A 206 Partial Content answer means
    // only the rest was sent and appended, and the finished file must equal the whole body.
    Files.write(file.toPath(), "The quick ".getBytes());
    URLDownload download = networking.downloadToFile(fox, file);
    assertTrue(run(download));
    assertEquals(206, download.getHttpStatusCode());
    assertArrayEquals(FOX, Files.readAllBytes(file.toPath()));

    // a complete file: the range is refused (416), and the retry finds the whole file on disk
    URLDownload again = networking.downloadToFile(fox, file);
    assertTrue(run(again));
    assertArrayEquals(FOX, Files.readAllBytes(file.toPath()));
  }

  @Test
  public void etagThenNotModified() throws Exception {
    // This one-slot array is the delegate's storage, shared by both rounds. The first download
    // saves the server's ETag through setEtag, and the second hands it back through getEtag; that
    // exchange is what lets the second round end as NOT_MODIFIED.
    String[] etag = {null};
    EtagDownload.Result[] results = new EtagDownload.Result[2];
    for (int i = 0; i < 2; i++) {
      // index copies i, because the anonymous class can capture only effectively final locals.
      int index = i;
      CountDownLatch done = new CountDownLatch(1);
      new EtagDownload(networking.downloadToMemory(fox), networking).download(new EtagDownload.Delegate() {
        @Override public String getEtag() { return etag[0]; }
        @Override public void setEtag(String value) { etag[0] = value; }
        @Override public void onDownloadCompleted(URLDownload download, EtagDownload.Result result) {
          results[index] = result;
          done.countDown();
        }
      });
      await(done);
    }
    assertEquals(EtagDownload.Result.SUCCESS, results[0]);
    assertEquals(EtagDownload.Result.NOT_MODIFIED, results[1]);
  }

  @Test
  public void cancelledDownloadNeverCompletes() throws Exception {
    URLDownload download = networking.downloadToMemory(fox);
    CountDownLatch responded = new CountDownLatch(1);
    CountDownLatch done = new CountDownLatch(1);
    download.setListener(new URLDownload.Listener() {
      @Override
      public void onReceivedResponse(URLDownload d) {
        // The test expects that cancelling from the response callback keeps no body bytes and
        // reports no completion.
        d.cancel();
        responded.countDown();
      }

      @Override
      public void onCompletion(URLDownload d, boolean ok, Exception e) {
        done.countDown();
      }
    });
    networking.queueDownload(download);
    await(responded);
    // Completion is not awaited, since it must never come. The 300 ms pause comes before checking
    // that the completion latch still stands at 1.
    Thread.sleep(300);
    assertTrue(download.isCanceled());
    assertEquals(1, done.getCount());
    assertEquals(0, download.getDownloadedBytes().length);
  }
}
