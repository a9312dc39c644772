/*
 * Keeps typed references to the root and four child views of the extra settings card layout. Both
 * inflate overloads create the layout and pass its root to bind. bind looks up each child by id
 * and builds the holder only when all four exist; otherwise it throws with the name of the first
 * missing id.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

public final class MViewExtraSettingsCardBinding {
  /**
   * bind casts the given root to FrameLayout, so a root of any other type fails with
   * ClassCastException.
   */
  private final FrameLayout rootView;

  public final LinearLayout extraSettingsButtonContainer;

  public final TextView extraSettingsTitle;

  public final LinearLayout mExtraSettingsCardViewContainer;

  public final TextView settingsItemGroupDescription;

  private MViewExtraSettingsCardBinding(FrameLayout rootView,
      LinearLayout extraSettingsButtonContainer, TextView extraSettingsTitle,
      LinearLayout mExtraSettingsCardViewContainer, TextView settingsItemGroupDescription) {
    this.rootView = rootView;
    this.extraSettingsButtonContainer = extraSettingsButtonContainer;
    this.extraSettingsTitle = extraSettingsTitle;
    this.mExtraSettingsCardViewContainer = mExtraSettingsCardViewContainer;
    this.settingsItemGroupDescription = settingsItemGroupDescription;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static MViewExtraSettingsCardBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MViewExtraSettingsCardBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view here. A given parent only supplies layout parameters,
    // and addView attaches it afterwards, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.m_view_extra_settings_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MViewExtraSettingsCardBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is set before each lookup, so a break leaves it naming the view that failed. For example,
    // if the title and the description are both absent, the title's id is reported because it is
    // checked first.
    missingId: {
      id = R.id.extra_settings_button_container;
      LinearLayout extraSettingsButtonContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (extraSettingsButtonContainer == null) {
        break missingId;
      }

      id = R.id.extra_settings_title;
      TextView extraSettingsTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (extraSettingsTitle == null) {
        break missingId;
      }

      id = R.id.m_extra_settings_card_view_container;
      LinearLayout mExtraSettingsCardViewContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (mExtraSettingsCardViewContainer == null) {
        break missingId;
      }

      id = R.id.settings_item_group_description;
      TextView settingsItemGroupDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (settingsItemGroupDescription == null) {
        break missingId;
      }

      return new MViewExtraSettingsCardBinding((FrameLayout) rootView,
          extraSettingsButtonContainer, extraSettingsTitle, mExtraSettingsCardViewContainer,
          settingsItemGroupDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the failing int id into its full resource name for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
