/*
 * Keeps typed references to the settings toggle row, a FrameLayout root holding a description
 * text, a title text and a MultiToggle. inflate creates the layout and passes its root to bind.
 * bind looks up the three children in the order description, title, toggle, and either builds the
 * holder with all of them or throws naming the first id not found.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.view.MultiToggle;

import androidx.viewbinding.ViewBindings;

public final class SettingsItemToggleBinding {
  private final FrameLayout rootView;

  public final TextView settingsItemToggleDescription;

  public final TextView settingsItemToggleTitle;

  /**
   * Its type comes from the library's ui.view package; bind casts whatever view holds the toggle
   * id to MultiToggle.
   */
  public final MultiToggle settingsItemToggleToggle;

  private SettingsItemToggleBinding(FrameLayout rootView,
      TextView settingsItemToggleDescription, TextView settingsItemToggleTitle,
      MultiToggle settingsItemToggleToggle) {
    this.rootView = rootView;
    this.settingsItemToggleDescription = settingsItemToggleDescription;
    this.settingsItemToggleTitle = settingsItemToggleTitle;
    this.settingsItemToggleToggle = settingsItemToggleToggle;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static SettingsItemToggleBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SettingsItemToggleBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attachment is done by addView below instead of by the inflater, so a parent given with
    // attachToParent false only shapes the layout parameters.
    View root = inflater.inflate(R.layout.settings_item_toggle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SettingsItemToggleBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each id assignment comes before its lookup, so on a break id still holds the one that
    // failed. For example, a missing title with a present description reports
    // settings_item_toggle_title.
    missingId: {
      id = R.id.settings_item_toggle_description;
      TextView settingsItemToggleDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (settingsItemToggleDescription == null) {
        break missingId;
      }

      id = R.id.settings_item_toggle_title;
      TextView settingsItemToggleTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (settingsItemToggleTitle == null) {
        break missingId;
      }

      id = R.id.settings_item_toggle_toggle;
      MultiToggle settingsItemToggleToggle = (MultiToggle) ViewBindings.findChildViewById(rootView, id);
      if (settingsItemToggleToggle == null) {
        break missingId;
      }

      return new SettingsItemToggleBinding((FrameLayout) rootView, settingsItemToggleDescription,
          settingsItemToggleTitle, settingsItemToggleToggle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
