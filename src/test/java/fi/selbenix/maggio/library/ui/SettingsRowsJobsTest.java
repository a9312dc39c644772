/*
 * Launches the app against the stub server started with config/settings.json and opens the
 * Settings tab as a signed-in reader. It then taps four rows in turn and checks what each one
 * starts: the legal information activity, the push settings fragment, a restore toast and the
 * delete-account URL. All rows are found in one decor view, so the push settings fragment is
 * popped with back before the next row is looked up.
 */
package fi.selbenix.maggio.library.ui;

import static fi.selbenix.maggio.library.news.NewsReaderJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import fi.selbenix.maggio.library.Provider;
import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.start.AgainstStubServer;
import fi.selbenix.maggio.library.start.StartSupport;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The settings rows from the start (News, Settings), with a delete-account row from the stubs' config/settings.json. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SettingsRowsJobsTest extends AgainstStubServer {

  @BeforeClass
  public static void startServer() throws Exception {
    startServer("config/settings.json");
  }

  /** Version opens the legal information with the version; Push notifications opens its settings, Restore purchases tells its result and Delete account opens its URL. */
  @Test
  public void settingsRowsAct() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    FragmentActivity library = (FragmentActivity) UniversalLinkJobsTest.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), started);
    View root = library.getWindow().getDecorView();
    // Waits for the first tab's content, so start-up has settled before the profile changes and
    // Settings opens.
    waitFor(() -> StartSupport.findByText(root, "First"));
    // A signed-in reader.
    Provider.INSTANCE.getUserProfile().get().setUserName("anna");
    UniversalLinkJobsTest.click(library, StartSupport.findByText(root, "Settings"));

    waitFor(() -> StartSupport.findByText(root, "Version 1.0")).performClick();
    Intent legal = shadowOf(app).getNextStartedActivity();
    // Robolectric only records the started intent. Building the activity from it lets the test
    // read the page's text, and the controller joins the inherited started list.
    ActivityController<? extends Activity> legalPage = Robolectric.buildActivity(LegalInformationActivity.class, legal).setup();
    started.add(legalPage);
    TextView text = legalPage.get().findViewById(R.id.legalInformationTextView);
    // The text must begin with the app name, a space, 1.0 and a line break. The assertion message
    // shows the whole text on failure.
    assertTrue(text.getText().toString(), text.getText().toString().startsWith(app.getString(R.string.app_name) + " 1.0\n"));

    StartSupport.findByText(root, "Push notifications").performClick();
    waitFor(() -> library.getSupportFragmentManager().findFragmentByTag("push notification settings"));
    library.getOnBackPressedDispatcher().onBackPressed();

    // Restore purchases answers with its toast: no store here, so the restore fails.
    StartSupport.findByText(root, "Restore purchases").performClick();
    // waitFor polls until a toast exists, because the restore answers after its attempt rather
    // than during the click.
    assertEquals(app.getString(R.string.ui_detail_error_restore), waitFor(ShadowToast::getTextOfLatestToast));

    waitFor(() -> StartSupport.findByText(root, "Delete account")).performClick();
    assertEquals("https://account.example/delete?user=YW5uYQ==", shadowOf(app).getNextStartedActivity().getDataString());
  }
}
