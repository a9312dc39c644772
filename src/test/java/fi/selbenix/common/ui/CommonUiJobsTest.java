/*
 * Covers four UI helpers under Robolectric: remote alerts and their nag types, opening a URL,
 * building scaled image URLs, and a bottom-bar tab controller that shows one fragment at a time.
 * Alert tests go through alertShown, which presents a single alert and reports whether a dialog
 * appeared. Presented ids are remembered across calls within a test, so a repeat call may show
 * nothing.
 */
package fi.selbenix.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import fi.selbenix.common.CommonIntentLauncher;
import fi.selbenix.common.appconfig.AlertDescription;
import fi.selbenix.common.ui.tabbar.ITab;
import fi.selbenix.common.ui.tabbar.TabBarController;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CommonUiJobsTest {
  private static boolean alertShown(Activity activity, String id, String nagType) {
    // Resetting first means the check below sees only a dialog created by this call.
    ShadowAlertDialog.reset();
    // Only the id and the nag type vary between calls; the alert always has a single OK button.
    AlertDescription alert = new AlertDescription("Update", List.of(new AlertDescription.Button("OK", null)), id, null, nagType, null);
    AlertPresenter.INSTANCE.presentAlerts(activity, List.of(alert), null);
    return ShadowAlertDialog.getLatestAlertDialog() != null;
  }

  /** "always" shows a dialog, and again only after five minutes; "once" shows once. */
  @Test
  public void remoteAlertsFollowTheirNagType() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Both "always" calls fall within five minutes of each other, since the test never advances
    // the clock, so the second is suppressed.
    assertTrue(alertShown(activity, "a", "always"));
    assertFalse(alertShown(activity, "a", "always"));
    // The different id "o" is tracked apart from "a", so its first showing is not blocked.
    assertTrue(alertShown(activity, "o", "once"));
    assertFalse(alertShown(activity, "o", "once"));
  }

  /** Without a Custom Tabs browser the link opens as a VIEW intent for the URL. */
  @Test
  public void openUrlStartsAViewIntent() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    CommonIntentLauncher.openUrl("https://example.org/a", activity);
    // getNextStartedActivity gives the intent the activity started, or null if none was started,
    // in which case the next line throws.
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals("https://example.org/a", started.getDataString());
  }

  /** The URL carries size, dpr and mode; a second dpr is not answered from the first one's cache entry. */
  @Test
  public void scaledImageUrlCarriesSizeAndDpr() {
    String url = ScaledImageUrlProvider.INSTANCE.scaledImageUrl("https://x.test/a.jpg", 100, 200, ScaledImageUrlProvider.ScaledImageMode.CROP, 2, null, null);
    // Parameters come out in the order width, height, dpr, mode, with the mode in lower case.
    assertEquals("https://x.test/a.jpg?width=100&height=200&dpr=2&mode=crop", url);
    // An existing dpr=1 in the input is replaced by the requested 2 rather than added alongside
    // it, giving the same URL.
    assertEquals(url, ScaledImageUrlProvider.INSTANCE.scaledImageUrl("https://x.test/a.jpg?dpr=1", 100, 200, ScaledImageUrlProvider.ScaledImageMode.CROP, 2, null, null));
    assertNotEquals(url, ScaledImageUrlProvider.INSTANCE.scaledImageUrl("https://x.test/a.jpg", 100, 200, ScaledImageUrlProvider.ScaledImageMode.CROP, 3, null, null));
  }

  private static ITab tab(int id, String title) {
    return new ITab() {
      // Each tab holds one Fragment instance, so the controller gets the same object on every
      // fragment() call.
      private final Fragment fragment = new Fragment();
      @Override public Fragment fragment() { return fragment; }
      @Override public int getId() { return id; }
      @Override public ITab.IdentifierInfo getIdentifierInfo() { return null; }
      // A new LocalInfo is built on every call, with an empty ColorDrawable as the icon.
      @Override public ITab.LocalInfo getLocalInfo() { return new ITab.LocalInfo(title, new ColorDrawable()); }
    };
  }

  /** Two tabs: the first is shown, tapping the second shows it and hides the first. */
  @Test
  public void tappingATabSwitchesTheShownFragment() {
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    LinearLayout root = new LinearLayout(activity);
    FrameLayout container = new FrameLayout(activity);
    // The framework id android.R.id.custom serves as the container's id. The same id is passed to
    // the controller as the place to put fragments.
    container.setId(android.R.id.custom);
    BottomNavigationView bar = new BottomNavigationView(activity);
    root.addView(container);
    root.addView(bar);
    activity.setContentView(root);
    ITab first = tab(1, "One");
    ITab second = tab(2, "Two");
    // The controller is not kept; the test relies on construction alone to fill the bar and add
    // the fragments. first is the initially selected tab.
    new TabBarController(activity, activity.getSupportFragmentManager(), bar, null, android.R.id.custom, List.of(first, second), first, null, true);
    // Fragment transactions commit through the main looper, so it is idled before the fragment
    // list is read.
    shadowOf(Looper.getMainLooper()).idle();
    FragmentManager fm = activity.getSupportFragmentManager();
    assertEquals(2, bar.getMenu().size());
    // The fragment list is expected in tab order: index 0 for "One" and 1 for "Two".
    assertFalse(fm.getFragments().get(0).isHidden());
    assertTrue(fm.getFragments().get(1).isHidden());

    // The menu item ids are expected to be the tab ids, so 2 selects the second tab.
    bar.setSelectedItemId(2);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(fm.getFragments().get(0).isHidden());
    assertFalse(fm.getFragments().get(1).isHidden());
  }
}
