/*
 * Gives typed access to the push notification settings layout: a LinearLayout root, a close
 * Button, a SwitchCompat, a TextView and a RecyclerView. Either inflate overload feeds its view
 * tree to bind, the only caller of the private constructor. bind checks the close button, then
 * casts the root, then looks up the remaining three children, throwing at the first one missing.
 * The root object fills two fields, the private root returned by getRoot and the public
 * mPushNotificationSettingsUiDarkBackground.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

/// A [ViewBinding] for the [R.layout.m_fragment_push_notification_settings_ui] layout.
public final class MFragmentPushNotificationSettingsUiBinding implements ViewBinding {
    /**
     * Holds the same object as mPushNotificationSettingsUiDarkBackground; bind passes rootView to
     * both parameters.
     */
    @NonNull
    private final LinearLayout rootView_;

    /// The [R.id.m_push_notification_settings_close_button] view.
    @NonNull
    public final Button mPushNotificationSettingsCloseButton;

    /// The root view.
    @NonNull
    public final LinearLayout mPushNotificationSettingsUiDarkBackground;

    /// The [R.id.push_notifications_ui_master_switch] view.
    @NonNull
    public final SwitchCompat pushNotificationsUiMasterSwitch;

    /// The [R.id.push_notifications_ui_topics_description] view.
    @NonNull
    public final TextView pushNotificationsUiTopicsDescription;

    /// The [R.id.push_notifications_ui_topics_list] view.
    @NonNull
    public final RecyclerView pushNotificationsUiTopicsList;

    /// The graph wrapper for the [R.layout.m_fragment_push_notification_settings_ui] layout.
    /// @param rootView The root view backing this graph wrapper.
    /// @param mPushNotificationSettingsCloseButton The [R.id.m_push_notification_settings_close_button] view.
    /// @param mPushNotificationSettingsUiDarkBackground The root view.
    /// @param pushNotificationsUiMasterSwitch The [R.id.push_notifications_ui_master_switch] view.
    /// @param pushNotificationsUiTopicsDescription The [R.id.push_notifications_ui_topics_description] view.
    /// @param pushNotificationsUiTopicsList The [R.id.push_notifications_ui_topics_list] view.
    private MFragmentPushNotificationSettingsUiBinding(@NonNull LinearLayout rootView, @NonNull Button mPushNotificationSettingsCloseButton,

    @NonNull LinearLayout mPushNotificationSettingsUiDarkBackground,

    @NonNull SwitchCompat pushNotificationsUiMasterSwitch,

    @NonNull TextView pushNotificationsUiTopicsDescription,

    @NonNull RecyclerView pushNotificationsUiTopicsList) {
        // rootView and mPushNotificationSettingsUiDarkBackground arrive as the same object, one
        // cast inline at the call and one through a local, so both fields refer to one view.
        this.rootView_ = rootView;
        this.mPushNotificationSettingsCloseButton = mPushNotificationSettingsCloseButton;
        this.mPushNotificationSettingsUiDarkBackground = mPushNotificationSettingsUiDarkBackground;
        this.pushNotificationsUiMasterSwitch = pushNotificationsUiMasterSwitch;
        this.pushNotificationsUiTopicsDescription = pushNotificationsUiTopicsDescription;
        this.pushNotificationsUiTopicsList = pushNotificationsUiTopicsList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView_;
    }

    @NonNull
    public static MFragmentPushNotificationSettingsUiBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static MFragmentPushNotificationSettingsUiBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup parentContainer, boolean attachToParent) {
        // Inflated with attach false so the returned view is the layout root; a parent given here
        // only contributes layout params until addView below, which requires it to be non-null.
        View view = layoutInflater.inflate(R.layout.m_fragment_push_notification_settings_ui, parentContainer, false);
        if (attachToParent) {
            parentContainer.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static MFragmentPushNotificationSettingsUiBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.m_push_notification_settings_close_button;
            Button mPushNotificationSettingsCloseButton = ViewBindings.findChildViewById(rootView, id);
            if (mPushNotificationSettingsCloseButton == null) {
                break missingId;
            }

            // The root is obtained by cast because findChildViewById never matches rootView
            // itself. This cast sits after the close button lookup: a missing close button throws
            // NullPointerException first, while a non-LinearLayout root with that button present
            // throws ClassCastException here before the other three children are checked.
            LinearLayout rootView_ = (LinearLayout) rootView;
            id = R.id.push_notifications_ui_master_switch;
            // The field type comes from androidx.appcompat, so a framework Switch under this ID
            // would fail the inferred cast with ClassCastException.
            SwitchCompat pushNotificationsUiMasterSwitch = ViewBindings.findChildViewById(rootView, id);
            if (pushNotificationsUiMasterSwitch == null) {
                break missingId;
            }

            id = R.id.push_notifications_ui_topics_description;
            TextView pushNotificationsUiTopicsDescription = ViewBindings.findChildViewById(rootView, id);
            if (pushNotificationsUiTopicsDescription == null) {
                break missingId;
            }

            id = R.id.push_notifications_ui_topics_list;
            RecyclerView pushNotificationsUiTopicsList = ViewBindings.findChildViewById(rootView, id);
            if (pushNotificationsUiTopicsList == null) {
                break missingId;
            }

            // Reached only after every lookup succeeded; the same root is passed twice, once cast
            // again here and once as rootView_.
            return new MFragmentPushNotificationSettingsUiBinding((LinearLayout) rootView, mPushNotificationSettingsCloseButton,

                    rootView_,

                    pushNotificationsUiMasterSwitch,

                    pushNotificationsUiTopicsDescription,

                    pushNotificationsUiTopicsList);
        }
        // E.g. with the topics list absent, id stays R.id.push_notifications_ui_topics_list and
        // the message ends in id/push_notifications_ui_topics_list.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
