/*
 * Keeps typed references to the springboard editorial products header, a FrameLayout root holding
 * one title text. inflate creates the layout and passes its root to bind, which throws naming the
 * title id when that child is absent.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

public final class SpringboardEditorialProductsHeaderBinding {
  private final FrameLayout rootView;

  public final TextView title;

  private SpringboardEditorialProductsHeaderBinding(FrameLayout rootView, TextView title) {
    this.rootView = rootView;
    this.title = title;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static SpringboardEditorialProductsHeaderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SpringboardEditorialProductsHeaderBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout parameters here; addView attaches it, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.springboard_editorial_products_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SpringboardEditorialProductsHeaderBinding bind(View rootView) {
    // Breaks out with the id of the missing view.
    int id;
    // With a single lookup, a break always carries the title id to the message below.
    missingId: {
      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new SpringboardEditorialProductsHeaderBinding((FrameLayout) rootView, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
