/*
 * Binds the m_activity_legal_information layout: a LinearLayout root and its single TextView,
 * exposed as a typed field. inflate delegates to bind, which fails with the view's resource name
 * if the TextView is not found.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

public final class MActivityLegalInformationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView legalInformationTextView;

  private MActivityLegalInformationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView legalInformationTextView) {
    this.rootView = rootView;
    this.legalInformationTextView = legalInformationTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MActivityLegalInformationBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached inflate with no parent container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MActivityLegalInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the returned view is the layout's own root, which bind expects.
    // When attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.m_activity_legal_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MActivityLegalInformationBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // This is the only lookup, so any failure of bind names this id.
      id = R.id.legalInformationTextView;
      TextView legalInformationTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (legalInformationTextView == null) {
        break missingId;
      }

      return new MActivityLegalInformationBinding((LinearLayout) rootView, legalInformationTextView);
    }
    // getResourceName gives the package:type/entry form, so the message reads "Missing required
    // view with ID: <package>:id/legalInformationTextView".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
