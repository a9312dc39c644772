/*
 * Binds the local news toolbar layout, a RelativeLayout root with an edit button and a title text.
 * inflate loads R.layout.m_local_news_toolbar and passes its root to bind.
 * MLocalN3kContainerBinding.bind also calls bind directly on the toolbar view it finds inside its
 * own layout. bind checks the button and then the title, throwing with the resource name of the
 * first one missing.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

public final class MLocalNewsToolbarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the same object as rootView, so getRoot() and this field return one view.
   */
  @NonNull
  public final RelativeLayout mArticlesTopBarContainer;

  @NonNull
  public final Button mLocalNewsEditButton;

  @NonNull
  public final TextView mLocalNewsTitle;

  private MLocalNewsToolbarBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout mArticlesTopBarContainer, @NonNull Button mLocalNewsEditButton,
      @NonNull TextView mLocalNewsTitle) {
    this.rootView = rootView;
    this.mArticlesTopBarContainer = mArticlesTopBarContainer;
    this.mLocalNewsEditButton = mLocalNewsEditButton;
    this.mLocalNewsTitle = mLocalNewsTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MLocalNewsToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MLocalNewsToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.m_local_news_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MLocalNewsToolbarBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error below.
    int id;
    missingId: {
      // Taken from the root by cast instead of a lookup, so it can't be missing, and id is first
      // set at the button lookup. Every break comes after an id assignment, so id is always set
      // when the error path reads it.
      RelativeLayout mArticlesTopBarContainer = (RelativeLayout) rootView;

      id = R.id.m_local_news_edit_button;
      Button mLocalNewsEditButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (mLocalNewsEditButton == null) {
        break missingId;
      }

      id = R.id.m_local_news_title;
      TextView mLocalNewsTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mLocalNewsTitle == null) {
        break missingId;
      }

      return new MLocalNewsToolbarBinding((RelativeLayout) rootView, mArticlesTopBarContainer,
          mLocalNewsEditButton, mLocalNewsTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
