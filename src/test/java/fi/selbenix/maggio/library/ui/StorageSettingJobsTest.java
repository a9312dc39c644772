/*
 * Runs the storage choice end to end on a simulated device with two external dirs, the second one
 * removable. The CardDevice shadow, installed through the class's Config, lets the framework's
 * getExternalFilesDirs report both volumes. The test picks External in settings and confirms the
 * dialog. It then checks the stored option and the ProcessPhoenix restart intent aimed at
 * LaunchActivity. Finally it starts the app again through LaunchedKt.launched and waits for the
 * catalog directory on the card to fill.
 */
package fi.selbenix.maggio.library.ui;

import static fi.selbenix.maggio.library.start.StartSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import com.jakewharton.processphoenix.ProcessPhoenix;
import fi.selbenix.common.StorageOption;
import fi.selbenix.maggio.library.Provider;
import fi.selbenix.maggio.library.start.LaunchedKt;
import fi.selbenix.maggio.library.start.AgainstStubServer;
import fi.selbenix.maggio.library.start.StartSupport;
import java.io.File;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Settings' storage row on a device with a removable card: choosing the card stores it, restarts the app, and the relaunch keeps the e-paper catalog there. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = StorageSettingJobsTest.CardDevice.class)
public class StorageSettingJobsTest extends AgainstStubServer {

  /**
   * Robolectric's ContextImpl gives one external files dir whatever the device has; here the
   * framework's own getExternalFilesDirs runs, over the storage volumes of ShadowEnvironment.addExternalDir.
   */
  @Implements(className = "android.app.ContextImpl")
  public static class CardDevice extends ShadowContextImpl {
    /**
     * The ContextImpl this shadow stands for, injected by Robolectric; the reflector call needs it
     * as its target.
     */
    @RealObject private Context real;

    @Implementation
    @Override
    protected File[] getExternalFilesDirs(String type) {
      // Calls the framework method directly, past this shadow, so the result comes from the
      // volumes registered by ShadowEnvironment.addExternalDir. Calling real.getExternalFilesDirs
      // would only land back in this override.
      return reflector(Framework.class, real).getExternalFilesDirs(type);
    }

    @ForType(className = "android.app.ContextImpl")
    interface Framework {
      @Direct
      File[] getExternalFilesDirs(String type);
    }
  }

  @Test
  public void choosingTheCardStoresItAndTheRelaunchUsesIt() throws Exception {
    ShadowEnvironment.addExternalDir("emulated");
    // The card's File is kept so the catalog can be looked up on it after the relaunch.
    File card = ShadowEnvironment.addExternalDir("card");
    ShadowEnvironment.setExternalStorageRemovable(card, true);
    Application app = RuntimeEnvironment.getApplication();
    Activity library = UniversalLinkJobsTest.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), started);
    View root = library.getWindow().getDecorView();
    waitFor(() -> StartSupport.findByText(root, "First"));
    UniversalLinkJobsTest.click(library, StartSupport.findByText(root, "Settings"));

    waitFor(() -> StartSupport.findByText(root, "Storage"));
    StartSupport.findByText(root, "External").performClick();
    // Choosing External asks for confirmation. The positive button applies the choice, and idling
    // runs what the click posted before the profile is read.
    AlertDialog dialog = (AlertDialog) waitFor(ShadowDialog::getLatestDialog);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(StorageOption.EXTERNAL, Provider.INSTANCE.getUserProfile().get().getStorageLocation());
    // Skips other started activities until the one aimed at ProcessPhoenix, whose extra lists the
    // intents to start after the restart.
    Intent restart = waitFor(() -> {
      Intent next = shadowOf(app).getNextStartedActivity();
      return next != null && ProcessPhoenix.class.getName().equals(next.getComponent().getClassName()) ? next : null;
    });
    Intent relaunch = restart.<Intent>getParcelableArrayListExtra("phoenix_restart_intents").get(0);
    assertEquals(LaunchActivity.class.getName(), relaunch.getComponent().getClassName());

    // The new process: the e-paper catalog lies on the card.
    LaunchedKt.launched(intent -> Unit.INSTANCE);
    // The app-specific files dir on the card, Android/data/<package>/files, then the package name
    // again with CatalogDB below it.
    File catalog = new File(card, "Android/data/" + app.getPackageName() + "/files/" + app.getPackageName() + "/CatalogDB");
    // Passes only once the relaunch has made the directory and written at least one entry into it.
    waitFor(() -> catalog.isDirectory() && catalog.list().length > 0 ? catalog : null);
  }
}
