/*
 * Binds a springboard group separator layout: a LinearLayout root holding a single label TextView.
 * With only one required child, bind checks it directly without a labeled block, and throws at
 * once when it is missing.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

/**
 * A view binding for {@link android.widget.LinearLayout} root views and layout {@code m_springboard_group_separator.xml}.
 */
public final class MSpringboardGroupSeparatorBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView mGroupSeparatorText;

    @NonNull
    public static MSpringboardGroupSeparatorBinding inflate(
            @NonNull android.view.LayoutInflater inflater) {
        // Yields a detached separator view with no layout parameters from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public android.widget.LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MSpringboardGroupSeparatorBinding inflate(@NonNull android.view.LayoutInflater inflater,
            @Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // Attach false ensures the returned view is the separator root itself, which bind casts to
        // LinearLayout.
        android.view.View root = inflater.inflate(R.layout.m_springboard_group_separator, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private MSpringboardGroupSeparatorBinding(@NonNull LinearLayout rootView,
            @NonNull TextView mGroupSeparatorText) {
        this.rootView = rootView;
        this.mGroupSeparatorText = mGroupSeparatorText;
    }

    @NonNull
    public static MSpringboardGroupSeparatorBinding bind(@NonNull View rootView) {
        // id is used both for the lookup and, on failure, to build the resource name in the
        // message.
        int id = R.id.m_group_separator_text;
        TextView mGroupSeparatorText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (mGroupSeparatorText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // Throws ClassCastException if the root is not a LinearLayout, after the label was found.
        return new MSpringboardGroupSeparatorBinding((LinearLayout) rootView, mGroupSeparatorText);
    }
}
