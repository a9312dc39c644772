/*
 * Ties the springboard layout to a binding that holds its FrameLayout root and the single recycler
 * view inside it. inflate makes the layout unattached and passes its root to bind, which finds the
 * recycler view by id and throws, naming that id, if it is absent.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

/**
 * Binding for fragment_editions_springboard: the springboard grid.
 */
public final class FragmentEditionsSpringboardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentEditionsSpringboardBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditionsSpringboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditionsSpringboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching; the root is added to parent after inflation only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_editions_springboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditionsSpringboardBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error below.
    int id;
    missingId: {
      id = R.id.recycler_view;
      // With a single child, the only id this block can report as missing is recycler_view.
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, which getRoot later returns; any other root type fails
      // here with a ClassCastException.
      return new FragmentEditionsSpringboardBinding((FrameLayout) rootView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
