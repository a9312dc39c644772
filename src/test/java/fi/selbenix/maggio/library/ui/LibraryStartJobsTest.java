/*
 * Reaches LibraryActivity the way the app does: it runs LaunchActivity against the stub server
 * until it finishes, then builds LibraryActivity from the intent it started. The controller and
 * activity fields hold that screen for the test body and for teardown, which takes it through
 * pause, stop and destroy. One test walks the bottom bar's groups and section tabs by their text.
 * The other puts an alert on the stored app config and calls onAppConfigUpdated twice, to check
 * that the dialog appears only the first time.
 */
package fi.selbenix.maggio.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.google.gson.Gson;
import fi.selbenix.maggio.library.UserProfile;
import fi.selbenix.maggio.library.io.model.AlertConfiguration;
import fi.selbenix.maggio.library.news.NewsReaderJobsTest;
import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.start.AgainstStubServer;
import fi.selbenix.maggio.library.start.StartSupport;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The library screen from the launch: the config's alert. */
@RunWith(RobolectricTestRunner.class)
public class LibraryStartJobsTest extends AgainstStubServer {
  private ActivityController<LibraryActivity> controller;
  private LibraryActivity activity;

  @After
  public void destroy() {
    // Null when a test failed before launchLibrary built the library screen; teardown is then
    // skipped.
    if (controller != null) controller.pause().stop().destroy();
  }

  /** The bottom bar shows the config's groups; a group shows its section tabs, and a section tab its page. */
  @Test
  public void tabGroupsShowTheirSections() throws Exception {
    launchLibrary();
    View root = activity.getWindow().getDecorView();
    NewsReaderJobsTest.waitFor(() -> StartSupport.findByText(root, "Sections"));
    NewsReaderJobsTest.tap(activity, StartSupport.findByText(root, "E-paper"));
    NewsReaderJobsTest.waitFor(() -> StartSupport.findByText(root, "Downloads"));
    UniversalLinkJobsTest.click(activity, StartSupport.findByText(root, "Daily"));
    NewsReaderJobsTest.waitFor(() -> StartSupport.findByText(root, "Daily 3.5."));
  }

  /** A config update that brings an alert shows it once; the same alert is not shown again. */
  @Test
  public void configAlertShowsOnce() throws Exception {
    launchLibrary();
    AlertConfiguration alert = new Gson().fromJson("{\"identifier\": \"maintenance-1\", \"title\": \"Maintenance tonight\", \"nag_type\": 1}", AlertConfiguration.class);
    UserProfile.nonNullInstance(activity).getAppConfig().alertConfiguration = alert;

    activity.onAppConfigUpdated();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Maintenance tonight", ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
    dialog.dismiss();

    activity.onAppConfigUpdated();
    // A second dialog would now be the latest one, so getting the same instance means the repeated
    // update showed nothing new.
    assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
  }

  /** From LaunchActivity to LibraryActivity, as the app starts. */
  private void launchLibrary() throws Exception {
    StartSupport.grantManifestPermissions(RuntimeEnvironment.getApplication());
    LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    TextView error = launch.findViewById(R.id.launch_activity_connection_error);
    idle(() -> launch.isFinishing() || error.getVisibility() == View.VISIBLE, 20_000);
    // Fails with the error text when the launch stopped on the connection error instead of
    // finishing.
    assertTrue("the launch ends on: " + error.getText(), launch.isFinishing());
    Intent next = shadowOf(launch).getNextStartedActivity();
    controller = Robolectric.buildActivity(LibraryActivity.class, next).setup();
    activity = controller.get();
    // The condition is never true, so this idles the looper for the full 500 ms and lets the new
    // screen's posted start-up work run.
    idle(() -> false, 500);
  }

  /**
   * Pumps the main looper every 20 ms until done holds or millis pass. It idles once more at the
   * end, so work posted by the last round also runs. An interrupt becomes a test failure.
   */
  private static void idle(BooleanSupplier done, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }
}
