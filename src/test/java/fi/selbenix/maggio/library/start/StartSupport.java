package fi.selbenix.maggio.library.start;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.nio.file.Paths;
import stubserver.StubServer;

/** What the start runner and the tests share: the stub server and reading the screen. */
public final class StartSupport {
  private StartSupport() {}

  /** Starts the stub server on a free port and points the app's server setting at it. */
  public static StubServer startServer() throws Exception {
    StubServer server = new StubServer(Paths.get(System.getProperty("stubs.dir", "stubs"), "data")).start(0);
    System.setProperty("fi.selbenix.server.url", server.url());
    return server;
  }

  /** Prints each shown view with its id and text, one a line, indented by depth. */
  public static void print(View view, String indent) {
    if (view.getVisibility() != View.VISIBLE) return;
    String id = "";
    if (view.getId() != View.NO_ID) {
      try {
        id = " #" + view.getResources().getResourceEntryName(view.getId());
      } catch (RuntimeException e) {
        id = " #" + view.getId();
      }
    }
    String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
    System.out.println(indent + view.getClass().getSimpleName() + id + text);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
    }
  }

  /** The first shown view whose text, or content description, is the given one. */
  public static View findByText(View view, String text) {
    if (view.getVisibility() != View.VISIBLE) return null;
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
    if (view.getContentDescription() != null && text.contentEquals(view.getContentDescription())) return view;
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        View found = findByText(group.getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }
}
