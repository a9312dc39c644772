/*
 * Binds m_custom_activity_launch, a FrameLayout root holding a connection-error TextView, a
 * ProgressBar and an AppCompatImageView. It reuses the connection-error and progress-bar ids and
 * field names of MActivityLaunchBinding, but its root is a FrameLayout and it adds splash fields.
 * inflate delegates to bind, which checks three ids in order and throws naming the first one not
 * found.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

public final class MCustomActivityLaunchBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView launchActivityConnectionError;

  @NonNull
  public final ProgressBar launchActivityProgressBar;

  @NonNull
  public final FrameLayout mSplashBackgroundView;

  @NonNull
  public final AppCompatImageView mSplashLogoImageView;

  private MCustomActivityLaunchBinding(@NonNull FrameLayout rootView,
      @NonNull TextView launchActivityConnectionError,
      @NonNull ProgressBar launchActivityProgressBar, @NonNull FrameLayout mSplashBackgroundView,
      @NonNull AppCompatImageView mSplashLogoImageView) {
    this.rootView = rootView;
    this.launchActivityConnectionError = launchActivityConnectionError;
    this.launchActivityProgressBar = launchActivityProgressBar;
    this.mSplashBackgroundView = mSplashBackgroundView;
    this.mSplashLogoImageView = mSplashLogoImageView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MCustomActivityLaunchBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached inflate with no parent container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MCustomActivityLaunchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the FrameLayout root that bind casts. addView then attaches
    // it, and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.m_custom_activity_launch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MCustomActivityLaunchBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // Same id as in MActivityLaunchBinding, so either layout's error view resolves through this
      // constant.
      id = R.id.launch_activity_connection_error;
      TextView launchActivityConnectionError = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (launchActivityConnectionError == null) {
        break missingId;
      }

      id = R.id.launch_activity_progress_bar;
      ProgressBar launchActivityProgressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (launchActivityProgressBar == null) {
        break missingId;
      }

      // No lookup and no change to id. The cast throws ClassCastException if the root is not a
      // FrameLayout, before the logo is searched.
      FrameLayout mSplashBackgroundView = (FrameLayout) rootView;

      id = R.id.m_splash_logo_image_view;
      AppCompatImageView mSplashLogoImageView =
          (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (mSplashLogoImageView == null) {
        break missingId;
      }

      // rootView is passed twice, as the private root and as mSplashBackgroundView.
      return new MCustomActivityLaunchBinding((FrameLayout) rootView, launchActivityConnectionError,
          launchActivityProgressBar, mSplashBackgroundView, mSplashLogoImageView);
    }
    // Example: if only the logo is missing, the message ends in :id/m_splash_logo_image_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
