/*
 * Puts a SwiperViewController over a list of string pages into a fresh activity and checks what it
 * reports. The delegate records page appear and disappear events, and the data source reads the
 * shared pages list, so a test can change the list and then tell the controller. One test jumps to
 * page 2 without animation; it checks the events, the index and the current-page flow. The other
 * inserts a page before the shown one and checks that the shown page moves up one index.
 */
package fi.selbenix.swiper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwiperViewControllerTest {
  /**
   * Mutable so a test can insert a page; the data source reads it on each call.
   */
  private final List<String> pages = new ArrayList<>(List.of("a", "b", "c"));
  private final List<String> events = new ArrayList<>();

  private final Swiper.DataSource dataSource = new Swiper.DataSource() {
    @Override public int getPageCount() { return pages.size(); }
    @Override public void setListener(Listener listener) { }
    // Each page is a new TextView showing its string.
    @Override public View getContentForPage(int index, Context context) {
      TextView view = new TextView(context);
      view.setText(pages.get(index));
      return view;
    }
    @Override public void onDidRemovePage(View pageView, int index) { }
  };

  private final Swiper.Delegate delegate = new Swiper.Delegate() {
    @Override public void onPageDidAppear(int index) { events.add("appear " + index); }
    @Override public void onPageDidDisappear(int index) { events.add("disappear " + index); }
    @Override public void onPan(float ratio, int one, int two) { }
  };

  /**
   * The swiper view becomes the activity's content, and the main looper is idled before the
   * controller is handed to the test.
   */
  private SwiperViewController show() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    SwiperViewController controller = new SwiperViewController(activity, dataSource, delegate);
    activity.setContentView(controller.getSwiperView());
    shadowOf(Looper.getMainLooper()).idle();
    return controller;
  }

  @Test
  public void showsPagesMovesAndReportsTheCurrentPage() {
    SwiperViewController controller = show();
    controller.getSwiper().setCurrentPageIndex(2, false);
    shadowOf(Looper.getMainLooper()).idle();

    // Page 0 appears on show; the jump reports page 0 leaving and page 2 appearing, with nothing
    // for page 1.
    assertEquals(List.of("appear 0", "disappear 0", "appear 2"), events);
    assertEquals(2, controller.getSwiper().getCurrentPageIndex());
    // The flow's replay cache holds only the newest index, 2.
    assertEquals(List.of(2), controller.getCurrentPageFlow().getReplayCache());
  }

  @Test
  public void quietInsertBeforeTheCurrentPageKeepsItShown() {
    SwiperViewController controller = show();
    controller.getSwiper().setCurrentPageIndex(1, false);
    // The list is changed first; EntriesAdded for the index range 0..0 and then StateUpdated tell
    // the controller about it.
    pages.add(0, "new");
    controller.handleEvent(new SwiperViewController.Event.EntriesAdded(new kotlin.ranges.IntRange(0, 0)));
    controller.handleEvent(SwiperViewController.Event.StateUpdated.INSTANCE);
    shadowOf(Looper.getMainLooper()).idle();

    // Page b was at index 1; after one page is inserted before it, it stays shown at index 2 of
    // the four.
    assertEquals(2, controller.getSwiper().getCurrentPageIndex());
    assertEquals(4, controller.getSwiper().getPageCount());
  }
}
