/*
 * Binds m_articles_top_bar_content: a LinearLayout root holding back and share ImageButtons, a
 * close Button and a title TextView. inflate creates the tree and calls bind. bind casts the root,
 * then resolves the four children by id in order, and throws with the resource name of the first
 * id it cannot resolve. The container field and getRoot() return the same view object.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

public final class MArticlesTopBarContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout mArticlesTopBarContainer;

  @NonNull
  public final ImageButton mArticlesTopScrollBarBackButton;

  @NonNull
  public final Button mArticlesTopScrollBarCloseButton;

  @NonNull
  public final ImageButton mArticlesTopScrollBarShareArticleButton;

  @NonNull
  public final TextView mArticlesTopScrollBarTitle;

  private MArticlesTopBarContentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout mArticlesTopBarContainer,
      @NonNull ImageButton mArticlesTopScrollBarBackButton,
      @NonNull Button mArticlesTopScrollBarCloseButton,
      @NonNull ImageButton mArticlesTopScrollBarShareArticleButton,
      @NonNull TextView mArticlesTopScrollBarTitle) {
    this.rootView = rootView;
    this.mArticlesTopBarContainer = mArticlesTopBarContainer;
    this.mArticlesTopScrollBarBackButton = mArticlesTopScrollBarBackButton;
    this.mArticlesTopScrollBarCloseButton = mArticlesTopScrollBarCloseButton;
    this.mArticlesTopScrollBarShareArticleButton = mArticlesTopScrollBarShareArticleButton;
    this.mArticlesTopScrollBarTitle = mArticlesTopScrollBarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MArticlesTopBarContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached inflate with no parent container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MArticlesTopBarContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the returned view is the LinearLayout root that bind casts.
    // addView then attaches it, and needs parent to be non-null.
    View root = inflater.inflate(R.layout.m_articles_top_bar_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MArticlesTopBarContentBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // Assigned before any id is set, because it needs no lookup. If rootView is not a
      // LinearLayout, this cast throws ClassCastException before any child is searched.
      LinearLayout mArticlesTopBarContainer = (LinearLayout) rootView;

      // The order of lookups decides the reported id. If both the back and close buttons are
      // missing, the message names m_articles_top_scroll_bar_back_button.
      id = R.id.m_articles_top_scroll_bar_back_button;
      ImageButton mArticlesTopScrollBarBackButton =
          (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (mArticlesTopScrollBarBackButton == null) {
        break missingId;
      }

      id = R.id.m_articles_top_scroll_bar_close_button;
      Button mArticlesTopScrollBarCloseButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (mArticlesTopScrollBarCloseButton == null) {
        break missingId;
      }

      id = R.id.m_articles_top_scroll_bar_share_article_button;
      ImageButton mArticlesTopScrollBarShareArticleButton =
          (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (mArticlesTopScrollBarShareArticleButton == null) {
        break missingId;
      }

      id = R.id.m_articles_top_scroll_bar_title;
      TextView mArticlesTopScrollBarTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mArticlesTopScrollBarTitle == null) {
        break missingId;
      }

      // rootView is passed twice, once as the private root and once as the public container field.
      return new MArticlesTopBarContentBinding((LinearLayout) rootView, mArticlesTopBarContainer,
          mArticlesTopScrollBarBackButton, mArticlesTopScrollBarCloseButton,
          mArticlesTopScrollBarShareArticleButton, mArticlesTopScrollBarTitle);
    }
    // The resource name has the form package:id/entry, for example ending in
    // :id/m_articles_top_scroll_bar_title when only the title is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
