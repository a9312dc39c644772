/*
 * Gives typed access to a tab entry's title label inside a LinearLayout root; inflate loads the
 * layout, and bind resolves the single label or throws if it is absent.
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
 * A view binding for {@link android.widget.LinearLayout} root views and layout {@code m_tab_entry.xml}.
 */
public final class MTabEntryBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView mTabEntryTitleLabel;

    @NonNull
    public static MTabEntryBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // Detached inflation; the caller places getRoot into a tab container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public android.widget.LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MTabEntryBinding inflate(@NonNull android.view.LayoutInflater inflater,
            @Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // The root comes back unattached, so bind receives the LinearLayout and not the parent.
        android.view.View root = inflater.inflate(R.layout.m_tab_entry, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private MTabEntryBinding(@NonNull LinearLayout rootView,
            @NonNull TextView mTabEntryTitleLabel) {
        this.rootView = rootView;
        this.mTabEntryTitleLabel = mTabEntryTitleLabel;
    }

    @NonNull
    public static MTabEntryBinding bind(@NonNull View rootView) {
        // A missing label produces a NullPointerException whose message holds the label's full
        // resource name, not a null dereference later.
        int id = R.id.m_tab_entry_title_label;
        TextView mTabEntryTitleLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (mTabEntryTitleLabel == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new MTabEntryBinding((LinearLayout) rootView, mTabEntryTitleLabel);
    }
}
