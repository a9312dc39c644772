/*
 * Inflates the launch screen's generated view binding under the app theme and checks its bound
 * views. The progress bar must be bound, the error view must carry its layout id, and the progress
 * bar must sit directly under the binding's root.
 */
package fi.selbenix.maggio.library.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.ContextThemeWrapper;
import fi.selbenix.maggio.library.standalone.databinding.MActivityLaunchBinding;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingInflationTest {
  @Test
  public void launchLayoutInflatesUnderTheAppThemeWithItsViews() {
    // Wrapping the Application in AppTheme lets theme attributes used by the layout resolve during
    // inflation.
    LayoutInflater inflater = LayoutInflater.from(
        new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
    MActivityLaunchBinding binding = MActivityLaunchBinding.inflate(inflater);
    assertNotNull(binding.launchActivityProgressBar);
    assertEquals(R.id.launch_activity_connection_error, binding.launchActivityConnectionError.getId());
    // Equality with the root shows the progress bar is a direct child of it, not nested deeper.
    assertEquals(binding.getRoot(), binding.launchActivityProgressBar.getParent());
  }
}
