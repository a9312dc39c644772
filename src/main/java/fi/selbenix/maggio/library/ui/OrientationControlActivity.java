/*
 * Base activity that locks phones to portrait and lets other devices rotate freely, applying this
 * choice in onCreate. The device type comes from a string resource. Subclasses can switch to free
 * rotation later or hide the action bar.
 */
package fi.selbenix.maggio.library.ui;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fi.selbenix.maggio.library.standalone.R;

public abstract class OrientationControlActivity extends AppCompatActivity {
  private boolean isPhone() {
    // Only the exact resource value "phone" counts as a phone; any other value gives full
    // rotation.
    return "phone".equals(getResources().getString(R.string.device_type));
  }

  public final void enableFullOrientationSupport() {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
  }

  public final void hideActionBar() {
    final var actionBar = getSupportActionBar();
    // Activities without a support action bar are left unchanged.
    if (actionBar != null) {
      actionBar.hide();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs on every creation, so a rotation choice made earlier with enableFullOrientationSupport
    // is reset to the default when the activity is recreated.
    setDefaultOrientationSupport();
  }

  @SuppressLint("SourceLockedOrientationActivity")
  public final void setDefaultOrientationSupport() {
    if (isPhone()) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
      enableFullOrientationSupport();
    }
  }
}
