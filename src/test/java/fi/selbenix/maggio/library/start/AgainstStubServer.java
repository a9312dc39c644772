package fi.selbenix.maggio.library.start;

import android.app.Activity;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.android.controller.ActivityController;
import stubserver.StubServer;

/**
 * A test class that runs the app against the stub server: the server starts before its tests (and
 * so before the Application, which reads the server setting when it is created) and stops after them, and the activities that a test started are destroyed after it. A class that
 * needs keys added to the served app config declares its own startServer() calling
 * startServer("config/<file>.json").
 */
public abstract class AgainstStubServer {
  protected static StubServer server;
  protected final List<ActivityController<? extends Activity>> started = new ArrayList<>();

  @BeforeClass
  public static void startServer() throws Exception {
    server = StartSupport.startServer();
  }

  /** Starts the server with that file's keys added to the served app config (README: -Dstubs.config.extra). */
  public static void startServer(String configExtra) throws Exception {
    System.setProperty("stubs.config.extra", configExtra);
    server = StartSupport.startServer();
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
    System.clearProperty("stubs.config.extra");
  }

  @After
  public void destroyStarted() {
    for (int i = started.size() - 1; i >= 0; i--) started.get(i).pause().stop().destroy();
  }
}
