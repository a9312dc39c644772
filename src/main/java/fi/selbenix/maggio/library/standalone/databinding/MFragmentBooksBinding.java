/*
 * Wraps the inflated m_fragment_books layout, whose FrameLayout root is the only view the binding
 * keeps. Both inflate overloads end in bind, which casts that root; the one-argument overload
 * inflates with no parent.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

/**
 * Binding for m_fragment_books: the container that the book library is shown in.
 */
public final class MFragmentBooksBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private MFragmentBooksBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MFragmentBooksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MFragmentBooksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the view afterwards gives the view the
    // parent's layout params, while bind still receives the layout's own root. Passing true needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.m_fragment_books, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MFragmentBooksBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root that is not a FrameLayout fails here with ClassCastException.
    return new MFragmentBooksBinding((FrameLayout) rootView);
  }
}
