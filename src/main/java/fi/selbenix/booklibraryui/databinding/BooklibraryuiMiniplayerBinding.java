/*
 * Binds the miniplayer layout's root RelativeLayout, progress bar and title, so callers reach them
 * without lookups; inflate builds the layout, and bind finds the two children and fails at once if
 * either is absent.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

/**
 * Binding for booklibraryui_miniplayer: the audiobook title and its progress.
 */
public final class BooklibraryuiMiniplayerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar booklibraryuiMiniplayerProgress;

  @NonNull
  public final TextView booklibraryuiMiniplayerTitle;

  private BooklibraryuiMiniplayerBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar booklibraryuiMiniplayerProgress,
      @NonNull TextView booklibraryuiMiniplayerTitle) {
    this.rootView = rootView;
    this.booklibraryuiMiniplayerProgress = booklibraryuiMiniplayerProgress;
    this.booklibraryuiMiniplayerTitle = booklibraryuiMiniplayerTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiMiniplayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand only when asked, so bind gets the layout's own root
    // either way.
    View root = inflater.inflate(R.layout.booklibraryui_miniplayer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiMiniplayerBinding bind(@NonNull View rootView) {
    // Each child is looked up by its id among the root's descendants.
    ProgressBar progress = ViewBindings.findChildViewById(rootView, R.id.booklibraryui_miniplayer_progress);
    TextView title = ViewBindings.findChildViewById(rootView, R.id.booklibraryui_miniplayer_title);
    // A layout missing either id throws here instead of yielding a binding with null fields.
    if (progress == null || title == null) {
      throw new NullPointerException("Missing required view in booklibraryui_miniplayer");
    }
    // The cast needs the layout's root to be a RelativeLayout; any other root throws
    // ClassCastException.
    return new BooklibraryuiMiniplayerBinding((RelativeLayout) rootView, progress, title);
  }
}
