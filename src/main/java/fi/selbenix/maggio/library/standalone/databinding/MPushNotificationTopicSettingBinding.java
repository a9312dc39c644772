/*
 * Gives typed access to one push notification topic row: a description TextView and a SwitchCompat
 * toggle inside a LinearLayout root. A row can be created with inflate, which loads the layout and
 * calls bind, or by calling bind on an existing view. Either path checks that both children exist
 * before the binding is made.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

/**
 * A view binding for {@link android.widget.LinearLayout} root views and layout {@code m_push_notification_topic_setting.xml}.
 */
public final class MPushNotificationTopicSettingBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView pushNotificationTopicDescription;

    /**
     * This is AppCompat's SwitchCompat rather than the framework Switch, so the layout must
     * declare that class for the cast in bind to succeed.
     */
    @NonNull
    public final SwitchCompat pushNotificationTopicSwitch;

    @NonNull
    public static MPushNotificationTopicSettingBinding inflate(
            @NonNull android.view.LayoutInflater inflater) {
        // Same as inflating with no parent and no attachment, which gives a detached row.
        return inflate(inflater, null, false);
    }

    @NonNull
    public android.widget.LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MPushNotificationTopicSettingBinding inflate(
            @NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent with attach false gives layout parameters without attaching, and
        // keeps the returned view as the row root that bind expects.
        android.view.View root = inflater.inflate(R.layout.m_push_notification_topic_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private MPushNotificationTopicSettingBinding(@NonNull LinearLayout rootView,
            @NonNull TextView pushNotificationTopicDescription,
            @NonNull SwitchCompat pushNotificationTopicSwitch) {
        this.rootView = rootView;
        this.pushNotificationTopicDescription = pushNotificationTopicDescription;
        this.pushNotificationTopicSwitch = pushNotificationTopicSwitch;
    }

    @NonNull
    public static MPushNotificationTopicSettingBinding bind(@NonNull View rootView) {
        int id;
        // The description is looked up before the switch. If both are missing, only the
        // description id appears in the exception.
        missingId: {
            id = R.id.push_notification_topic_description;
            TextView pushNotificationTopicDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (pushNotificationTopicDescription == null) {
                break missingId;
            }

            id = R.id.push_notification_topic_switch;
            SwitchCompat pushNotificationTopicSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
            if (pushNotificationTopicSwitch == null) {
                break missingId;
            }

            // The root cast comes last, so a wrong root type surfaces as ClassCastException only
            // when both children exist.
            return new MPushNotificationTopicSettingBinding((LinearLayout) rootView,
                    pushNotificationTopicDescription, pushNotificationTopicSwitch);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
