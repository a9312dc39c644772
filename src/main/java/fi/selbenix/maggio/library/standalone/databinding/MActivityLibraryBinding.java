/*
 * Binds the m_activity_library layout, whose CoordinatorLayout root holds a BottomNavigationView,
 * two FrameLayouts and a SwipeRefreshLayout, and exposes each as a public final field. inflate
 * builds the tree and hands it to bind. bind checks the four ids in a fixed order and stops at the
 * first one it cannot find. Later ids are then never checked, and the exception names only that
 * first one.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

public final class MActivityLibraryBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final BottomNavigationView mBottomNavigationBar;

  @NonNull
  public final FrameLayout mLibraryContentView;

  @NonNull
  public final FrameLayout mLibraryFragmentContainer;

  @NonNull
  public final SwipeRefreshLayout mRemoteDataLoadingIndicator;

  private MActivityLibraryBinding(@NonNull CoordinatorLayout rootView,
      @NonNull BottomNavigationView mBottomNavigationBar,
      @NonNull FrameLayout mLibraryContentView, @NonNull FrameLayout mLibraryFragmentContainer,
      @NonNull SwipeRefreshLayout mRemoteDataLoadingIndicator) {
    this.rootView = rootView;
    this.mBottomNavigationBar = mBottomNavigationBar;
    this.mLibraryContentView = mLibraryContentView;
    this.mLibraryFragmentContainer = mLibraryFragmentContainer;
    this.mRemoteDataLoadingIndicator = mRemoteDataLoadingIndicator;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MActivityLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached inflate with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MActivityLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the inflated root rather than parent, so bind always
    // receives the CoordinatorLayout. With attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.m_activity_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MActivityLibraryBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id for the error message.
    int id;
    // Example: if m_library_content_view is absent, id holds R.id.m_library_content_view when the
    // block exits. The fragment container and the loading indicator are then never looked up.
    missingId: {
      id = R.id.m_bottom_navigation_bar;
      // Each cast must match the view's class in the layout, or ClassCastException is thrown
      // instead of the missing-view message.
      BottomNavigationView mBottomNavigationBar =
          (BottomNavigationView) ViewBindings.findChildViewById(rootView, id);
      if (mBottomNavigationBar == null) {
        break missingId;
      }

      id = R.id.m_library_content_view;
      FrameLayout mLibraryContentView = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (mLibraryContentView == null) {
        break missingId;
      }

      id = R.id.m_library_fragment_container;
      FrameLayout mLibraryFragmentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (mLibraryFragmentContainer == null) {
        break missingId;
      }

      id = R.id.m_remote_data_loading_indicator;
      SwipeRefreshLayout mRemoteDataLoadingIndicator =
          (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (mRemoteDataLoadingIndicator == null) {
        break missingId;
      }

      // The CoordinatorLayout cast of the root runs only after all four lookups succeed.
      return new MActivityLibraryBinding((CoordinatorLayout) rootView, mBottomNavigationBar,
          mLibraryContentView, mLibraryFragmentContainer, mRemoteDataLoadingIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
