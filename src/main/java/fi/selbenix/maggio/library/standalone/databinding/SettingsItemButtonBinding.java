/*
 * Keeps typed references to the settings button row: its root and four children, which are the
 * button, the cancel text, the progress bar and its container. inflate builds the layout and
 * passes its root to bind. bind checks every child in a fixed order and, if one is missing, throws
 * with that id's name before any holder exists.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

public final class SettingsItemButtonBinding {
  /**
   * Cast from the bound root, which therefore must be a LinearLayout.
   */
  private final LinearLayout rootView;

  public final Button button;

  /**
   * Typed as TextView, so the cast in bind accepts any TextView subclass under the cancel_button
   * id.
   */
  public final TextView cancelButton;

  public final ProgressBar progressBar;

  public final LinearLayout progressContainer;

  private SettingsItemButtonBinding(LinearLayout rootView, Button button, TextView cancelButton,
      ProgressBar progressBar, LinearLayout progressContainer) {
    this.rootView = rootView;
    this.button = button;
    this.cancelButton = cancelButton;
    this.progressBar = progressBar;
    this.progressContainer = progressContainer;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static SettingsItemButtonBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SettingsItemButtonBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView afterwards means a given parent only lends layout
    // parameters during inflation. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.settings_item_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SettingsItemButtonBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // If button and progress_bar are both absent, the break after the button lookup ends the
    // search, so the message names only button.
    missingId: {
      id = R.id.button;
      Button button = (Button) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      TextView cancelButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_container;
      LinearLayout progressContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      return new SettingsItemButtonBinding((LinearLayout) rootView, button, cancelButton,
          progressBar, progressContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
