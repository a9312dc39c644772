/*
 * Wraps an inflated settings page layout in an object with one final field per required child
 * view, so callers reach those views without repeated lookups. Either inflate overload loads
 * R.layout.m_fragment_settings_page and passes the root to bind. bind finds the four children by
 * id in field order and calls the private constructor only when all four are present. Otherwise it
 * throws, naming the first id it could not find. The fields never change after construction, so a
 * binding stays tied to the one view tree it was built from.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

public final class MFragmentSettingsPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout settingsBusyView;

  @NonNull
  public final Button settingsCloseButton;

  @NonNull
  public final RecyclerView settingsRecyclerView;

  @NonNull
  public final LinearLayout settingsToolbar;

  private MFragmentSettingsPageBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout settingsBusyView, @NonNull Button settingsCloseButton,
      @NonNull RecyclerView settingsRecyclerView, @NonNull LinearLayout settingsToolbar) {
    this.rootView = rootView;
    this.settingsBusyView = settingsBusyView;
    this.settingsCloseButton = settingsCloseButton;
    this.settingsRecyclerView = settingsRecyclerView;
    this.settingsToolbar = settingsToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MFragmentSettingsPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the inflater gives the root no layout params from a parent and the
    // root is left detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MFragmentSettingsPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the parent so that parent's layout params are applied to the root, but with
    // attach false so the returned view is the root itself and not the parent. addView then
    // attaches it when asked. When attachToParent is true, parent must not be null, since addView
    // is called on it.
    View root = inflater.inflate(R.layout.m_fragment_settings_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MFragmentSettingsPageBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error below.
    int id;
    missingId: {
      id = R.id.settings_busy_view;
      FrameLayout settingsBusyView = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (settingsBusyView == null) {
        break missingId;
      }

      id = R.id.settings_close_button;
      Button settingsCloseButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (settingsCloseButton == null) {
        break missingId;
      }

      id = R.id.settings_recycler_view;
      RecyclerView settingsRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (settingsRecyclerView == null) {
        break missingId;
      }

      id = R.id.settings_toolbar;
      LinearLayout settingsToolbar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (settingsToolbar == null) {
        break missingId;
      }

      return new MFragmentSettingsPageBinding((LinearLayout) rootView, settingsBusyView,
          settingsCloseButton, settingsRecyclerView, settingsToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
