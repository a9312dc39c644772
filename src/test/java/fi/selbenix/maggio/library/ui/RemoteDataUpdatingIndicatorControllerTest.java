/*
 * Checks that the indicator controller follows the coordinator shared through
 * RemoteDataUpdateCoordinatorHolder. An update already started before the controller exists shows
 * the spinner at once. Finishing it hides the spinner with GONE, and a later start spins it again.
 */
package fi.selbenix.maggio.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteDataUpdatingIndicatorControllerTest {
  @Test
  public void spinsWhileTheSharedCoordinatorUpdatesAndHidesWhenItFinishes() {
    Context context = RuntimeEnvironment.getApplication();
    RemoteDataUpdateCoordinator coordinator = RemoteDataUpdateCoordinatorHolder.INSTANCE.getRemoteDataUpdateCoordinator();
    coordinator.onStartedUpdatingData();
    SwipeRefreshLayout spinner = new SwipeRefreshLayout(context);
    RemoteDataUpdatingIndicatorController controller = new RemoteDataUpdatingIndicatorController(spinner, context);

    // An update already running when the controller is made shows at once.
    assertEquals(View.VISIBLE, spinner.getVisibility());
    assertTrue(spinner.isRefreshing());

    coordinator.onFinishedUpdatingData();
    assertEquals(View.GONE, spinner.getVisibility());
    assertFalse(spinner.isRefreshing());

    coordinator.onStartedUpdatingData();
    assertTrue(spinner.isRefreshing());
    coordinator.onFinishedUpdatingData();
    // The coordinator outlives this test, so the started update is finished and the controller
    // unregistered; later tests then find neither.
    coordinator.removeListener(controller);
  }
}
