/*
 * Binds the compact library swiper layout, whose root is a MenuTabNavigator, to fields for its app
 * bar, Toolbar, tab title image and text, toc button, toc list and view pager. inflate loads
 * R.layout.m_library_swiper_compact and passes the root to bind. bind looks up each child by id in
 * field order and throws with the resource name of the first one missing. The root itself also
 * fills mTabsMenuDrawer, so that field and getRoot() return the same object.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.CustomViewPager;
import fi.selbenix.maggio.library.ui.tabs.MenuTabNavigator;

import androidx.viewbinding.ViewBindings;

public final class MLibrarySwiperCompactBinding implements ViewBinding {
  @NonNull
  private final MenuTabNavigator rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final Toolbar libraryTopBar;

  @NonNull
  public final ImageView mTabTitleImageView;

  @NonNull
  public final TextView mTabTitleView;

  /**
   * Same instance as rootView, with no separate child view behind it, so any change made through
   * this field changes the root.
   */
  @NonNull
  public final MenuTabNavigator mTabsMenuDrawer;

  @NonNull
  public final ImageButton mTabsTocButton;

  @NonNull
  public final RecyclerView mTabsTocListView;

  @NonNull
  public final CustomViewPager mViewpager;

  private MLibrarySwiperCompactBinding(@NonNull MenuTabNavigator rootView,
      @NonNull AppBarLayout appbar, @NonNull Toolbar libraryTopBar,
      @NonNull ImageView mTabTitleImageView, @NonNull TextView mTabTitleView,
      @NonNull MenuTabNavigator mTabsMenuDrawer, @NonNull ImageButton mTabsTocButton,
      @NonNull RecyclerView mTabsTocListView, @NonNull CustomViewPager mViewpager) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.libraryTopBar = libraryTopBar;
    this.mTabTitleImageView = mTabTitleImageView;
    this.mTabTitleView = mTabTitleView;
    this.mTabsMenuDrawer = mTabsMenuDrawer;
    this.mTabsTocButton = mTabsTocButton;
    this.mTabsTocListView = mTabsTocListView;
    this.mViewpager = mViewpager;
  }

  @Override
  @NonNull
  public MenuTabNavigator getRoot() {
    return rootView;
  }

  @NonNull
  public static MLibrarySwiperCompactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MLibrarySwiperCompactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only for its layout params, without attaching, so the
    // MenuTabNavigator root, not the parent, is what bind receives.
    View root = inflater.inflate(R.layout.m_library_swiper_compact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MLibrarySwiperCompactBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error below.
    int id;
    // Lookups run in field order, so if both the toc button and the view pager were absent, the
    // error would name m_tabs_toc_button, the first one reached.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.library_top_bar;
      Toolbar libraryTopBar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (libraryTopBar == null) {
        break missingId;
      }

      id = R.id.m_tab_title_image_view;
      ImageView mTabTitleImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (mTabTitleImageView == null) {
        break missingId;
      }

      id = R.id.m_tab_title_view;
      TextView mTabTitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mTabTitleView == null) {
        break missingId;
      }

      // No lookup is made here and id keeps its previous value, since the root itself is this
      // view. The step can't take the error path; the cast is what requires the layout root to be
      // a MenuTabNavigator.
      MenuTabNavigator mTabsMenuDrawer = (MenuTabNavigator) rootView;

      id = R.id.m_tabs_toc_button;
      ImageButton mTabsTocButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (mTabsTocButton == null) {
        break missingId;
      }

      id = R.id.m_tabs_toc_list_view;
      RecyclerView mTabsTocListView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (mTabsTocListView == null) {
        break missingId;
      }

      id = R.id.m_viewpager;
      CustomViewPager mViewpager = (CustomViewPager) ViewBindings.findChildViewById(rootView, id);
      if (mViewpager == null) {
        break missingId;
      }

      return new MLibrarySwiperCompactBinding((MenuTabNavigator) rootView, appbar, libraryTopBar,
          mTabTitleImageView, mTabTitleView, mTabsMenuDrawer, mTabsTocButton, mTabsTocListView,
          mViewpager);
    }
    // getResourceName reports the id assigned last, which is the one whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
