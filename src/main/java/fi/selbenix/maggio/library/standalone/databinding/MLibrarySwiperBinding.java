/*
 * Binds the library swiper layout, whose root is a CoordinatorLayout, to fields for its app bar,
 * top bar, logo image, sliding tabs and view pager. inflate loads R.layout.m_library_swiper and
 * hands the root to bind. bind looks up the five children one by one, in the same order as the
 * fields, and leaves the labeled block at the first one that is absent. Only when all five are
 * found does it build the binding, so every field holds a real view.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public final class MLibrarySwiperBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final LinearLayout libraryTopBar;

  @NonNull
  public final ImageView mAppLogo;

  @NonNull
  public final SlidingTabLayout mSlidingTabs;

  @NonNull
  public final CustomViewPager mViewpager;

  private MLibrarySwiperBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull LinearLayout libraryTopBar, @NonNull ImageView mAppLogo,
      @NonNull SlidingTabLayout mSlidingTabs, @NonNull CustomViewPager mViewpager) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.libraryTopBar = libraryTopBar;
    this.mAppLogo = mAppLogo;
    this.mSlidingTabs = mSlidingTabs;
    this.mViewpager = mViewpager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MLibrarySwiperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MLibrarySwiperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.m_library_swiper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MLibrarySwiperBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error below.
    int id;
    // The labeled block lets each failed lookup jump straight to the error code below while id
    // still holds the failing id. A full pass returns from inside the block, so the throw is
    // reached only on a miss.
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

      id = R.id.m_app_logo;
      ImageView mAppLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (mAppLogo == null) {
        break missingId;
      }

      id = R.id.m_sliding_tabs;
      SlidingTabLayout mSlidingTabs = (SlidingTabLayout) ViewBindings.findChildViewById(rootView, id);
      if (mSlidingTabs == null) {
        break missingId;
      }

      id = R.id.m_viewpager;
      CustomViewPager mViewpager = (CustomViewPager) ViewBindings.findChildViewById(rootView, id);
      if (mViewpager == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a CoordinatorLayout. Any other root type fails
      // here with a ClassCastException, after all lookups have passed.
      return new MLibrarySwiperBinding((CoordinatorLayout) rootView, appbar, libraryTopBar, mAppLogo,
          mSlidingTabs, mViewpager);
    }
    // Turns the numeric id into its resource name, for example package:id/m_sliding_tabs when the
    // tabs are missing, so the message names the view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
