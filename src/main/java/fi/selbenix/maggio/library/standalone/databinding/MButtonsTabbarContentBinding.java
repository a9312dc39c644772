/*
 * Binds m_buttons_tabbar_content, a LinearLayout root holding two logo ImageViews, seven
 * ImageButtons, a title TextView and a nested LinearLayout. The root itself is exposed a second
 * time as mTabbarContent. inflate builds the tree and delegates to bind, which resolves eleven
 * children by id in field order. All eleven must be present, and the first missing one is named in
 * a NullPointerException.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

public final class MButtonsTabbarContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView mAppLogo;

  @NonNull
  public final ImageButton mAppbarBackButton;

  @NonNull
  public final ImageButton mAppbarBookmarkButton;

  @NonNull
  public final ImageButton mAppbarDownloadsButton;

  @NonNull
  public final ImageButton mAppbarNotificationsButton;

  @NonNull
  public final ImageButton mAppbarSearchButton;

  @NonNull
  public final ImageButton mAppbarSettingsButton;

  @NonNull
  public final ImageButton mAppbarShareButton;

  /**
   * Looked up as a TextView, so the layout's view with this id must be a TextView or a subclass of
   * it.
   */
  @NonNull
  public final TextView mAppbarTitle;

  @NonNull
  public final ImageView mCenteredAppLogo;

  @NonNull
  public final LinearLayout mTabbarContent;

  @NonNull
  public final LinearLayout mTopBarMiniplayerContainer;

  /**
   * Private, so instances come only from bind. Each argument has passed a null check or is the
   * root, so every field is non-null.
   */
  private MButtonsTabbarContentBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView mAppLogo, @NonNull ImageButton mAppbarBackButton,
      @NonNull ImageButton mAppbarBookmarkButton, @NonNull ImageButton mAppbarDownloadsButton,
      @NonNull ImageButton mAppbarNotificationsButton, @NonNull ImageButton mAppbarSearchButton,
      @NonNull ImageButton mAppbarSettingsButton, @NonNull ImageButton mAppbarShareButton,
      @NonNull TextView mAppbarTitle, @NonNull ImageView mCenteredAppLogo,
      @NonNull LinearLayout mTabbarContent, @NonNull LinearLayout mTopBarMiniplayerContainer) {
    this.rootView = rootView;
    this.mAppLogo = mAppLogo;
    this.mAppbarBackButton = mAppbarBackButton;
    this.mAppbarBookmarkButton = mAppbarBookmarkButton;
    this.mAppbarDownloadsButton = mAppbarDownloadsButton;
    this.mAppbarNotificationsButton = mAppbarNotificationsButton;
    this.mAppbarSearchButton = mAppbarSearchButton;
    this.mAppbarSettingsButton = mAppbarSettingsButton;
    this.mAppbarShareButton = mAppbarShareButton;
    this.mAppbarTitle = mAppbarTitle;
    this.mCenteredAppLogo = mCenteredAppLogo;
    this.mTabbarContent = mTabbarContent;
    this.mTopBarMiniplayerContainer = mTopBarMiniplayerContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MButtonsTabbarContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached inflate with no parent container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MButtonsTabbarContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout root instead of parent. Attachment happens through
    // addView, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.m_buttons_tabbar_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MButtonsTabbarContentBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id for the error message.
    int id;
    // Lookups run in field order. Example: with the search button and the title both absent, id is
    // R.id.m_appbar_search_button at the break, so only that name appears in the message.
    missingId: {
      id = R.id.m_app_logo;
      ImageView mAppLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (mAppLogo == null) {
        break missingId;
      }

      id = R.id.m_appbar_back_button;
      ImageButton mAppbarBackButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (mAppbarBackButton == null) {
        break missingId;
      }

      id = R.id.m_appbar_bookmark_button;
      ImageButton mAppbarBookmarkButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (mAppbarBookmarkButton == null) {
        break missingId;
      }

      id = R.id.m_appbar_downloads_button;
      ImageButton mAppbarDownloadsButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (mAppbarDownloadsButton == null) {
        break missingId;
      }

      id = R.id.m_appbar_notifications_button;
      // Each ImageButton cast throws ClassCastException if the view with that id has another
      // class. That exception escapes before the missing-view message can be built.
      ImageButton mAppbarNotificationsButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (mAppbarNotificationsButton == null) {
        break missingId;
      }

      id = R.id.m_appbar_search_button;
      ImageButton mAppbarSearchButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (mAppbarSearchButton == null) {
        break missingId;
      }

      id = R.id.m_appbar_settings_button;
      ImageButton mAppbarSettingsButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (mAppbarSettingsButton == null) {
        break missingId;
      }

      id = R.id.m_appbar_share_button;
      ImageButton mAppbarShareButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (mAppbarShareButton == null) {
        break missingId;
      }

      id = R.id.m_appbar_title;
      TextView mAppbarTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mAppbarTitle == null) {
        break missingId;
      }

      id = R.id.m_centered_app_logo;
      ImageView mCenteredAppLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (mCenteredAppLogo == null) {
        break missingId;
      }

      // Sits between lookups but changes no id and cannot break out. It only reinterprets the
      // root, which the constructor call below casts again.
      LinearLayout mTabbarContent = (LinearLayout) rootView;

      id = R.id.m_top_bar_miniplayer_container;
      LinearLayout mTopBarMiniplayerContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (mTopBarMiniplayerContainer == null) {
        break missingId;
      }

      // Reached only after all eleven lookups return non-null.
      return new MButtonsTabbarContentBinding((LinearLayout) rootView, mAppLogo, mAppbarBackButton,
          mAppbarBookmarkButton, mAppbarDownloadsButton, mAppbarNotificationsButton,
          mAppbarSearchButton, mAppbarSettingsButton, mAppbarShareButton, mAppbarTitle,
          mCenteredAppLogo, mTabbarContent, mTopBarMiniplayerContainer);
    }
    // The id here is the last one assigned before the break, which is always the lookup that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
