/*
 * Inflates the library's swiper layout in the app theme. Its pager gets three plain pages, and its
 * sliding tab layout gets a title provider with the same three titles; the two are then linked.
 * The test reads the text of every TextView under the tab layout and checks it against the titles
 * in order. Tapping a tab moves the pager to it, and tapping the selected tab again calls the
 * scroll-to-top listener instead.
 */
package fi.selbenix.maggio.library.ui.tabs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.standalone.databinding.MLibrarySwiperBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlidingTabLayoutTest {
  private final List<String> titles = Arrays.asList("News", "Sport", "Culture");

  @Test
  public void showsOneTabPerPageTitleAndATapMovesThePagerOrScrollsToTop() {
    // Wrapping the application in the app theme lets the layout's theme attributes resolve on
    // inflation.
    Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    MLibrarySwiperBinding binding = MLibrarySwiperBinding.inflate(LayoutInflater.from(context));
    ViewPager pager = binding.mViewpager;
    pager.setAdapter(new PagerAdapter() {
      @Override public int getCount() { return titles.size(); }
      // Pages are their own keys, since instantiateItem returns the view it adds.
      @Override public boolean isViewFromObject(@NonNull View view, @NonNull Object object) { return view == object; }
      @NonNull @Override public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = new View(context);
        container.addView(page);
        return page;
      }
      @Override public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
      }
    });
    SlidingTabLayout tabs = binding.mSlidingTabs;
    tabs.setTabTitleProvider(new TabTitleProvider() {
      @Override public int getCount() { return titles.size(); }
      // Every tab is in the centre group, and each gets a new TextView from getTitleView.
      @Override public TabGroup getTabGroup(int index) { return TabGroup.TAB_GROUP_CENTER; }
      @Override public String getTitle(int index) { return titles.get(index); }
      @Override public View getTitleView(int index) { return new TextView(context); }
    });
    // A one-element array, so the lambda can change the count.
    int[] tapsToTop = {0};
    tabs.setTapToScrollToTopListener(() -> tapsToTop[0]++);
    // The pager is attached last, once the title provider and listener are in place.
    tabs.setViewPager(pager);

    List<TextView> tabViews = new ArrayList<>();
    // The search goes depth first, so titles come in child order; the equality below fails if the
    // tab layout holds any other TextView.
    collectTextViews(tabs, tabViews);
    List<String> shown = new ArrayList<>();
    for (TextView tab : tabViews) shown.add(tab.getText().toString());
    assertEquals(titles, shown);

    // First tap on tab 2 while page 0 shows: the pager moves and the listener is not called.
    tabViews.get(2).performClick();
    assertEquals(2, pager.getCurrentItem());
    assertEquals(0, tapsToTop[0]);
    // Second tap on the now selected tab: the pager stays and the listener counts one.
    tabViews.get(2).performClick();
    assertEquals(2, pager.getCurrentItem());
    assertEquals(1, tapsToTop[0]);
  }

  /**
   * Adds the view itself if it is a TextView, then recurses into its children in index order.
   */
  private static void collectTextViews(View view, List<TextView> into) {
    if (view instanceof TextView) into.add((TextView) view);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) collectTextViews(group.getChildAt(i), into);
    }
  }
}
