/*
 * Robolectric tests of AdManager.create. It makes its data directory under the app's files and
 * serves no slot ad. Asked for external storage with no SD card, it throws and leaves the internal
 * data in place. It throws when the internet permission is denied. Each test starts with every
 * permission the manifest requests granted.
 */
package fi.selbenix.ads;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import fi.selbenix.common.ExecutorPool;
import fi.selbenix.common.StorageOption;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Grants all permissions the manifest requests, so each test starts from that state;
   * refusesWithoutInternetPermission then denies internet alone.
   */
  @Before
  public void grantTheManifestsPermissions() throws Exception {
    shadowOf(app).grantPermissions(app.getPackageManager()
        .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
  }

  @Test
  public void createsItsDataDirAndServesNoSlotAd() throws Exception {
    AdManager adManager = AdManager.create(app, "news");
    assertTrue(new File(app.getFilesDir(), "RichieAds-news").isDirectory());
    assertNull(adManager.nextFlightForSlot("top"));
    // Blocks until the manager's executor reaches this no-op task, so the test does not end before
    // that point.
    CountDownLatch idle = new CountDownLatch(1);
    adManager.getExecutor().execute(idle::countDown);
    idle.await();
  }

  /** Asked for the SD card where there is none, create throws and the internal data stays. */
  @Test
  public void externalStorageWithoutSdCardKeepsTheInternalData() throws Exception {
    File internal = new File(app.getFilesDir(), "RichieAds-news");
    assertTrue(internal.mkdirs());
    assertThrows(IllegalArgumentException.class, () -> AdManager.create(app, "news", StorageOption.EXTERNAL));
    // Waits for the shared file-system executor to run a no-op task before checking, so any work
    // that create queued there has had its turn.
    CountDownLatch idle = new CountDownLatch(1);
    ExecutorPool.INSTANCE.getFsExecutor().execute(idle::countDown);
    idle.await();
    assertTrue(internal.isDirectory());
  }

  @Test
  public void refusesWithoutInternetPermission() {
    shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
    assertThrows(IllegalStateException.class, () -> AdManager.create(app, "news"));
  }
}
