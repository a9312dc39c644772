/*
 * Ties the downloaded-editions screen layout to typed fields: the empty-state text, the recycler
 * view and a nested binding for the delete toolbar. inflate makes the layout unattached and hands
 * its root to bind, which finds each child by id and builds the toolbar's own binding from the
 * view it found. If any child is missing, bind throws before a binding exists.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

/**
 * Binding for fragment_downloaded_editions: the delete toolbar, the grid of downloaded editions and the text shown when there are none.
 */
public final class FragmentDownloadedEditionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView empty;

  /**
   * A binding rather than a view, so the toolbar's inner views are reached through its own fields.
   */
  @NonNull
  public final MDeleteItemsToolbarBinding mDeleteItemsToolbar;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentDownloadedEditionsBinding(@NonNull LinearLayout rootView, @NonNull TextView empty, @NonNull MDeleteItemsToolbarBinding mDeleteItemsToolbar, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.empty = empty;
    this.mDeleteItemsToolbar = mDeleteItemsToolbar;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDownloadedEditionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDownloadedEditionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_downloaded_editions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDownloadedEditionsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error below.
    int id;
    missingId: {
      id = R.id.empty;
      TextView empty = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.m_delete_items_toolbar;
      View mDeleteItemsToolbarView = ViewBindings.findChildViewById(rootView, id);
      if (mDeleteItemsToolbarView == null) {
        break missingId;
      }
      // Only the toolbar's root view is checked here. Its children are left to that binding's
      // bind, which runs before the recycler view is looked up.
      MDeleteItemsToolbarBinding mDeleteItemsToolbar = MDeleteItemsToolbarBinding.bind(mDeleteItemsToolbarView);

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new FragmentDownloadedEditionsBinding((LinearLayout) rootView, empty, mDeleteItemsToolbar, recyclerView);
    }
    // Reached only through a break, with id naming the first absent child. For example, a layout
    // without recycler_view reports that id after empty and the toolbar were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
