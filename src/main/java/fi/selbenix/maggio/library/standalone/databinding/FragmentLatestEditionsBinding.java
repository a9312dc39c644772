/*
 * Ties the latest editions screen layout to typed fields: the pull-to-refresh wrapper, the scroll
 * view, the loading progress bar and three groups of views. The main group has a card and an
 * editions view, and the two other groups add a title text. inflate creates the layout unattached
 * and hands its root to bind, which looks up all eleven children by id in a fixed order and throws
 * at the first one missing. The fields are final, so a binding always points at the views of the
 * one tree it was made from; a new inflate gives a new tree and a new binding.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.editions.latesteditions.LatestEditionsView;
import fi.selbenix.maggio.library.ui.view.SwipeRefreshLayoutScrollViewWrapper;

import androidx.viewbinding.ViewBindings;

/**
 * Binding for fragment_latest_editions: the main, today's supplements and supplements cards in a pull-to-refresh scroll view.
 */
public final class FragmentLatestEditionsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as the app's own wrapper class, so the view with this id must be that class or a
   * subclass for bind's cast to succeed.
   */
  @NonNull
  public final SwipeRefreshLayoutScrollViewWrapper mIssuesRefreshContainer;

  @NonNull
  public final NestedScrollView mLatestIssuesScrollView;

  @NonNull
  public final ProgressBar mLoading;

  @NonNull
  public final LinearLayout mainIssuesCardView;

  /**
   * The three editions views share the LatestEditionsView type, so only the field names tell the
   * main, date and secondary groups apart.
   */
  @NonNull
  public final LatestEditionsView mainIssuesView;

  @NonNull
  public final LinearLayout secondaryDateIssuesCardView;

  @NonNull
  public final TextView secondaryDateIssuesTitle;

  @NonNull
  public final LatestEditionsView secondaryDateIssuesView;

  @NonNull
  public final LinearLayout secondaryIssuesCardView;

  @NonNull
  public final TextView secondaryIssuesTitle;

  @NonNull
  public final LatestEditionsView secondaryIssuesView;

  /**
   * Takes the root and all eleven children in the same order in which bind finds them.
   */
  private FragmentLatestEditionsBinding(@NonNull FrameLayout rootView, @NonNull SwipeRefreshLayoutScrollViewWrapper mIssuesRefreshContainer, @NonNull NestedScrollView mLatestIssuesScrollView, @NonNull ProgressBar mLoading, @NonNull LinearLayout mainIssuesCardView, @NonNull LatestEditionsView mainIssuesView, @NonNull LinearLayout secondaryDateIssuesCardView, @NonNull TextView secondaryDateIssuesTitle, @NonNull LatestEditionsView secondaryDateIssuesView, @NonNull LinearLayout secondaryIssuesCardView, @NonNull TextView secondaryIssuesTitle, @NonNull LatestEditionsView secondaryIssuesView) {
    this.rootView = rootView;
    this.mIssuesRefreshContainer = mIssuesRefreshContainer;
    this.mLatestIssuesScrollView = mLatestIssuesScrollView;
    this.mLoading = mLoading;
    this.mainIssuesCardView = mainIssuesCardView;
    this.mainIssuesView = mainIssuesView;
    this.secondaryDateIssuesCardView = secondaryDateIssuesCardView;
    this.secondaryDateIssuesTitle = secondaryDateIssuesTitle;
    this.secondaryDateIssuesView = secondaryDateIssuesView;
    this.secondaryIssuesCardView = secondaryIssuesCardView;
    this.secondaryIssuesTitle = secondaryIssuesTitle;
    this.secondaryIssuesView = secondaryIssuesView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLatestEditionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLatestEditionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets it supply layout parameters for the root. When
    // attachToParent is true, the root is added after inflation, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_latest_editions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLatestEditionsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error below.
    int id;
    // The eleven lookups run in field order. If both the progress bar and a title are absent, the
    // error names m_loading, the earlier one.
    missingId: {
      id = R.id.m_issues_refresh_container;
      // If a view with this id exists but is of another class, the cast throws ClassCastException
      // rather than the missing-view error.
      SwipeRefreshLayoutScrollViewWrapper mIssuesRefreshContainer = (SwipeRefreshLayoutScrollViewWrapper) ViewBindings.findChildViewById(rootView, id);
      if (mIssuesRefreshContainer == null) {
        break missingId;
      }

      id = R.id.m_latest_issues_scroll_view;
      NestedScrollView mLatestIssuesScrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (mLatestIssuesScrollView == null) {
        break missingId;
      }

      id = R.id.m_loading;
      ProgressBar mLoading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (mLoading == null) {
        break missingId;
      }

      id = R.id.main_issues_card_view;
      LinearLayout mainIssuesCardView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (mainIssuesCardView == null) {
        break missingId;
      }

      id = R.id.main_issues_view;
      LatestEditionsView mainIssuesView = (LatestEditionsView) ViewBindings.findChildViewById(rootView, id);
      if (mainIssuesView == null) {
        break missingId;
      }

      id = R.id.secondary_date_issues_card_view;
      LinearLayout secondaryDateIssuesCardView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (secondaryDateIssuesCardView == null) {
        break missingId;
      }

      id = R.id.secondary_date_issues_title;
      TextView secondaryDateIssuesTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (secondaryDateIssuesTitle == null) {
        break missingId;
      }

      id = R.id.secondary_date_issues_view;
      LatestEditionsView secondaryDateIssuesView = (LatestEditionsView) ViewBindings.findChildViewById(rootView, id);
      if (secondaryDateIssuesView == null) {
        break missingId;
      }

      id = R.id.secondary_issues_card_view;
      LinearLayout secondaryIssuesCardView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (secondaryIssuesCardView == null) {
        break missingId;
      }

      id = R.id.secondary_issues_title;
      TextView secondaryIssuesTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (secondaryIssuesTitle == null) {
        break missingId;
      }

      id = R.id.secondary_issues_view;
      LatestEditionsView secondaryIssuesView = (LatestEditionsView) ViewBindings.findChildViewById(rootView, id);
      if (secondaryIssuesView == null) {
        break missingId;
      }

      // Reached only once all eleven lookups have found their views; the root must be a
      // FrameLayout for the cast to pass.
      return new FragmentLatestEditionsBinding((FrameLayout) rootView, mIssuesRefreshContainer, mLatestIssuesScrollView, mLoading, mainIssuesCardView, mainIssuesView, secondaryDateIssuesCardView, secondaryDateIssuesTitle, secondaryDateIssuesView, secondaryIssuesCardView, secondaryIssuesTitle, secondaryIssuesView);
    }
    // id still holds the lookup that broke out, and getResourceName turns it into the full
    // resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
