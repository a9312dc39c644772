/*
 * Drives LaunchActivity under Robolectric against the inherited stub server. The launch helper
 * builds the activity, then pumps the main looper until the connection-error text shows or the
 * activity finishes, and reports which one happened. The single test launches twice: first with
 * the server stopped, then with a new server on the same port. The order of the two launches
 * matters.
 */
package fi.selbenix.maggio.library.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.start.AgainstStubServer;
import fi.selbenix.maggio.library.start.StartSupport;
import java.nio.file.Paths;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest extends AgainstStubServer {

  /** The launch runs as in a new process, with no config stored by earlier test classes. */
  @Before
  public void newProcess() throws Exception {
    StartSupport.newProcess(RuntimeEnvironment.getApplication());
  }

  /** With the server down the launch shows the app-config LaunchError code; with it up it opens the library. */
  @Test
  public void launchShowsConnectionErrorThenReachesReady() throws Exception {
    int port = Integer.parseInt(server.url().replaceAll(".*:", "").replace("/", ""));
    server.stop();
    assertEquals("Could not connect (error 100)", launch());

    server = new StubServer(Paths.get(System.getProperty("stubs.dir", "stubs"), "data")).start(port);
    assertEquals("LibraryActivity", launch());
  }

  private static String launch() throws Exception {
    StartSupport.grantManifestPermissions(org.robolectric.RuntimeEnvironment.getApplication());
    LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    TextView message = activity.findViewById(R.id.launch_activity_connection_error);
    // Polls for up to 20 seconds, every 20 ms. Each round idles the main looper, which runs the
    // posted work that either shows the message or finishes the activity.
    long end = System.currentTimeMillis() + 20_000;
    while (message.getVisibility() != View.VISIBLE && !activity.isFinishing() && System.currentTimeMillis() < end) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // A finished launch reports the simple class name of the next started activity; the regex
    // keeps what follows the last dot. Otherwise the result is the message text, which is still
    // returned if the timeout hit first.
    if (activity.isFinishing()) return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", "");
    return message.getText().toString();
  }
}
