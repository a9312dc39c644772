/*
 * Listens to a ViewPager's page changes and reports which section-front tab was opened and how.
 * Scroll-state changes build up in a list and scroll offsets record the swipe direction.
 * onPageSelected uses both to classify the navigation as no gesture, a tap or a swipe, reports it,
 * and clears the list. For each selected tab that exists and has a name, it also notifies the
 * shared screen tracker and, when one is present, the previous-screen analytics tracker.
 */
package fi.selbenix.maggio.library.ui;

import androidx.viewpager.widget.ViewPager;

import fi.selbenix.maggio.library.analytics.PreviousScreenAnalyticsDataTracker;
import fi.selbenix.maggio.library.analytics.PreviousScreenAnalyticsDataTrackerHolder;
import fi.selbenix.maggio.library.event.Gesture;
import fi.selbenix.maggio.library.event.UIEventHelperKt;
import fi.selbenix.maggio.library.model.TabConfigurationProvider;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class LibraryViewPagerEventWriter implements ViewPager.OnPageChangeListener {
  private final TabConfigurationProvider tabConfigurationProvider;
  /**
   * Holds the non-idle scroll states seen since the last reported selection or the last idle; its
   * size and order decide the gesture reported in onPageSelected.
   */
  private final List<Integer> stateChangeList = new ArrayList<>();
  private final ScreenTracker screenTracker = ScreenTrackerHolder.INSTANCE.getScreenTracker();
  private final PreviousScreenAnalyticsDataTracker previousAnalyticsDataTracker = PreviousScreenAnalyticsDataTrackerHolder.INSTANCE.getTracker();
  /**
   * The direction inferred by onPageScrolled; it starts as NONE and keeps its last value between
   * gestures.
   */
  private Gesture swipeType = Gesture.NONE;
  private float previousOffset;

  public LibraryViewPagerEventWriter(TabConfigurationProvider tabConfigurationProvider) {
    Intrinsics.checkNotNullParameter(tabConfigurationProvider, "tabConfigurationProvider");
    this.tabConfigurationProvider = tabConfigurationProvider;
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    // Idle is never stored, so the list holds only the dragging and settling states of the change
    // in progress; onPageSelected clears it when a tab is reported, and idle clears it otherwise.
    if (state != ViewPager.SCROLL_STATE_IDLE) {
      stateChangeList.add(state);
    } else {
      stateChangeList.clear();
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // A zero offset means the pager is resting on a page, so the direction is left as it was.
    // Example: offsets 0.2 then 0.5 rise, giving LEFT_SWIPE; 0.5 then 0.3 fall, giving
    // RIGHT_SWIPE.
    if(positionOffset > 0.0) {
      if (previousOffset < positionOffset) {
        swipeType = Gesture.LEFT_SWIPE;
      } else {
        swipeType = Gesture.RIGHT_SWIPE;
      }
    }
    // Stored even when zero, so the first nonzero offset after a rest always counts as rising and
    // gives LEFT_SWIPE.
    previousOffset = positionOffset;
  }

  @Override
  public void onPageSelected(int position) {
    final var tabs = tabConfigurationProvider.getCurrentTabConfigurations();

    // A missing configuration or an out-of-range position returns before any tracking, and the
    // state list is left as it is.
    if (tabs == null || position >= tabs.length) return;

    final var tab = tabs[position];
    final String id = tab.getIdentifier();
    final String name = tab.name;

    // A tab without a name is not reported anywhere, and this early return also skips clearing the
    // state list.
    if (name == null) return;

    final var analyticsData = tab.analyticsData;
    // Joins a fixed label, the id and the position with '@'; for example, id "news" at position 2
    // gives "FrontSectionPageSelected@news@2".
    final var screen = "FrontSectionPageSelected" + '@' + id + '@' + position;
    screenTracker.currentScreenChanged(screen);

    if (previousAnalyticsDataTracker != null)
      previousAnalyticsDataTracker.userDidNavigateToScreenWithAnalyticsData(analyticsData);

    if (previousAnalyticsDataTracker != null)
      previousAnalyticsDataTracker.setCurrentSectionFrontAnalyticsData(analyticsData);

    // An empty list means the page was selected without scrolling and is reported as NONE. A
    // single SETTLING is reported as TAP, and DRAGGING followed by SETTLING is reported as the
    // tracked swipe direction. Any other sequence reports no section-front open, but the
    // navigation below is still reported.
    if (stateChangeList.isEmpty()) {
      UIEventHelperKt.onSectionFrontOpen(Gesture.NONE, id, name, analyticsData);
    } else if (stateChangeList.size() == 1) {
      if (stateChangeList.get(0) == ViewPager.SCROLL_STATE_SETTLING) {
        UIEventHelperKt.onSectionFrontOpen(Gesture.TAP, id, name, analyticsData);
      }
    } else if (stateChangeList.size() == 2) {
      if (stateChangeList.get(0) == ViewPager.SCROLL_STATE_DRAGGING && stateChangeList.get(1) == ViewPager.SCROLL_STATE_SETTLING) {
        UIEventHelperKt.onSectionFrontOpen(swipeType, id, name, analyticsData);
      }
    }

    UIEventHelperKt.onDidNavigateToAppTab(id);
    // Cleared so that the next selection is judged only on its own scroll states.
    stateChangeList.clear();
  }
}
