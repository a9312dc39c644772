/*
 * Binds the button-style library swiper layout: a CoordinatorLayout root with an app bar, a top
 * bar, sliding tabs, a view pager and a tab bar section exposed as its own nested binding. inflate
 * loads R.layout.m_library_swiper_buttons and passes the root to bind. bind checks the children in
 * field order and stops at the first missing id, throwing with its resource name. The tab bar view
 * is found by id and then handed to MButtonsTabbarContentBinding.bind, so its inner views are
 * reached through mTabbarContent rather than directly.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.CustomViewPager;
import fi.selbenix.maggio.library.ui.tabs.SlidingTabLayout;

import androidx.viewbinding.ViewBindings;

public final class MLibrarySwiperButtonsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final LinearLayout libraryTopBar;

  @NonNull
  public final SlidingTabLayout mSlidingTabs;

  /**
   * Unlike the other fields, this one is a binding object, not a view; the views it holds belong
   * to the subtree under the m_tabbar_content view.
   */
  @NonNull
  public final MButtonsTabbarContentBinding mTabbarContent;

  @NonNull
  public final CustomViewPager mViewpager;

  private MLibrarySwiperButtonsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull LinearLayout libraryTopBar,
      @NonNull SlidingTabLayout mSlidingTabs, @NonNull MButtonsTabbarContentBinding mTabbarContent,
      @NonNull CustomViewPager mViewpager) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.libraryTopBar = libraryTopBar;
    this.mSlidingTabs = mSlidingTabs;
    this.mTabbarContent = mTabbarContent;
    this.mViewpager = mViewpager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MLibrarySwiperButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MLibrarySwiperButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.m_library_swiper_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MLibrarySwiperButtonsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error below.
    int id;
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.library_top_bar;
      LinearLayout libraryTopBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (libraryTopBar == null) {
        break missingId;
      }

      id = R.id.m_sliding_tabs;
      SlidingTabLayout mSlidingTabs = (SlidingTabLayout) ViewBindings.findChildViewById(rootView, id);
      if (mSlidingTabs == null) {
        break missingId;
      }

      id = R.id.m_tabbar_content;
      // Looked up as a plain View, since its only use is as the root handed to the nested bind
      // call below.
      View mTabbarContent = ViewBindings.findChildViewById(rootView, id);
      if (mTabbarContent == null) {
        break missingId;
      }
      // Runs before the view pager is checked, so if the nested bind throws, that error surfaces
      // first. A nested binding made here is dropped if the view pager then turns out to be
      // missing.
      MButtonsTabbarContentBinding binding_mTabbarContent = MButtonsTabbarContentBinding.bind(mTabbarContent);

      id = R.id.m_viewpager;
      CustomViewPager mViewpager = (CustomViewPager) ViewBindings.findChildViewById(rootView, id);
      if (mViewpager == null) {
        break missingId;
      }

      return new MLibrarySwiperButtonsBinding((CoordinatorLayout) rootView, appbar, libraryTopBar,
          mSlidingTabs, binding_mTabbarContent, mViewpager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
