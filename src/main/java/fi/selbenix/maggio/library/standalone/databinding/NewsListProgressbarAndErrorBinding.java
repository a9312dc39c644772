/*
 * Keeps typed references to the root of the news list progress and error layout and to its two
 * children, the failure text and the progress bar. inflate creates the layout and hands its root
 * to bind, which requires both children and throws, naming the first id it cannot find.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

public final class NewsListProgressbarAndErrorBinding {
  private final RelativeLayout rootView;

  public final TextView mNewsLoadingFailed;

  public final ProgressBar mNewsProgressbar;

  private NewsListProgressbarAndErrorBinding(RelativeLayout rootView, TextView mNewsLoadingFailed,
      ProgressBar mNewsProgressbar) {
    this.rootView = rootView;
    this.mNewsLoadingFailed = mNewsLoadingFailed;
    this.mNewsProgressbar = mNewsProgressbar;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static NewsListProgressbarAndErrorBinding inflate(LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given parent layout parameters.
    return inflate(inflater, null, false);
  }

  public static NewsListProgressbarAndErrorBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, so during inflation the parent only supplies layout
    // parameters.
    View root = inflater.inflate(R.layout.news_list_progressbar_and_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NewsListProgressbarAndErrorBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The failure text is looked up first, so when both children are missing only its id appears
    // in the message.
    missingId: {
      id = R.id.m_news_loading_failed;
      TextView mNewsLoadingFailed = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mNewsLoadingFailed == null) {
        break missingId;
      }

      id = R.id.m_news_progressbar;
      ProgressBar mNewsProgressbar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (mNewsProgressbar == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new NewsListProgressbarAndErrorBinding((RelativeLayout) rootView, mNewsLoadingFailed,
          mNewsProgressbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
