/*
 * Binds a top bar layout whose LinearLayout root contains a content FrameLayout and an embedded
 * tab bar section. bind resolves the content container, finds the tab bar's root by id and binds
 * it through MButtonsTabbarContentBinding. The tab bar's children are therefore exposed through a
 * nested binding rather than as fields here.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

/**
 * A view binding for {@link android.widget.LinearLayout} root views and layout {@code m_top_bar_view.xml}.
 */
public final class MTopBarViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout mContentContainer;

    /**
     * A nested binding object, not a view; reach the tab bar's views through its fields.
     */
    @NonNull
    public final MButtonsTabbarContentBinding mTabbarContent;

    @NonNull
    public static MTopBarViewBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public android.widget.LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MTopBarViewBinding inflate(@NonNull android.view.LayoutInflater inflater,
            @Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // Attach false returns this layout's root, so bind can cast it to LinearLayout and search
        // beneath it.
        android.view.View root = inflater.inflate(R.layout.m_top_bar_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private MTopBarViewBinding(@NonNull LinearLayout rootView,
            @NonNull FrameLayout mContentContainer,
            @NonNull MButtonsTabbarContentBinding mTabbarContent) {
        this.rootView = rootView;
        this.mContentContainer = mContentContainer;
        this.mTabbarContent = mTabbarContent;
    }

    @NonNull
    public static MTopBarViewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.m_content_container;
            FrameLayout mContentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (mContentContainer == null) {
                break missingId;
            }

            id = R.id.m_tabbar_content;
            // Looked up as a plain View because only its presence is checked here; the nested bind
            // call receives it as its own root.
            View mTabbarContent = ViewBindings.findChildViewById(rootView, id);
            if (mTabbarContent == null) {
                break missingId;
            }
            // Runs only after the id check passed. An exception thrown inside the nested bind
            // propagates out of this method and skips the missing-id message below.
            MButtonsTabbarContentBinding binding_mTabbarContent = MButtonsTabbarContentBinding.bind(mTabbarContent);

            return new MTopBarViewBinding((LinearLayout) rootView, mContentContainer,
                    binding_mTabbarContent);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
