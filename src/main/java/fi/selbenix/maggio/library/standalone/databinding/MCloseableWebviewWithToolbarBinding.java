/*
 * Binds m_closeable_webview_with_toolbar: a LinearLayout root holding a close Button and an
 * AndroidX Toolbar, each exposed as a typed field. inflate delegates to bind, which resolves the
 * button and then the toolbar, and throws naming the first of them that is absent.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

public final class MCloseableWebviewWithToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button mCloseableWebviewCloseButton;

  @NonNull
  public final Toolbar mCloseableWebviewToolbar;

  private MCloseableWebviewWithToolbarBinding(@NonNull LinearLayout rootView,
      @NonNull Button mCloseableWebviewCloseButton, @NonNull Toolbar mCloseableWebviewToolbar) {
    this.rootView = rootView;
    this.mCloseableWebviewCloseButton = mCloseableWebviewCloseButton;
    this.mCloseableWebviewToolbar = mCloseableWebviewToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MCloseableWebviewWithToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached inflate with no parent container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MCloseableWebviewWithToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so the returned view is the LinearLayout root rather than
    // parent. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.m_closeable_webview_with_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MCloseableWebviewWithToolbarBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // The button is looked up first, so when both views are missing the message names
      // m_closeable_webview_close_button.
      id = R.id.m_closeable_webview_close_button;
      Button mCloseableWebviewCloseButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (mCloseableWebviewCloseButton == null) {
        break missingId;
      }

      id = R.id.m_closeable_webview_toolbar;
      Toolbar mCloseableWebviewToolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (mCloseableWebviewToolbar == null) {
        break missingId;
      }

      // The root cast runs last, so a root of the wrong type shows up as ClassCastException only
      // after both children have been found.
      return new MCloseableWebviewWithToolbarBinding((LinearLayout) rootView,
          mCloseableWebviewCloseButton, mCloseableWebviewToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
