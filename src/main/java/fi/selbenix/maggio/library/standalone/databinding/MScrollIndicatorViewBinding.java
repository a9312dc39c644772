/*
 * Binds a scroll indicator layout whose RelativeLayout root also serves as the top scroll bar, and
 * holds an indicator view and its background view. bind resolves the two child views by id and
 * aliases the root; inflate loads the layout and goes through bind.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

/**
 * A view binding for {@link RelativeLayout} root views and layout {@code m_scroll_indicator_view.xml}.
 */
public final class MScrollIndicatorViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Declared as a plain View, so any view class under this id is accepted without a cast.
     */
    @NonNull
    public final View mScrollIndicator;

    @NonNull
    public final View mScrollIndicatorBackground;

    /**
     * Refers to the root view itself, not to a separate child.
     */
    @NonNull
    public final RelativeLayout mTopScrollBar;

    @NonNull
    public static MScrollIndicatorViewBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MScrollIndicatorViewBinding inflate(@NonNull android.view.LayoutInflater inflater,
            @Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attach false supplies layout parameters yet keeps the layout
        // root as the returned view for bind.
        android.view.View root = inflater.inflate(R.layout.m_scroll_indicator_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private MScrollIndicatorViewBinding(@NonNull RelativeLayout rootView,
            @NonNull View mScrollIndicator, @NonNull View mScrollIndicatorBackground,
            @NonNull RelativeLayout mTopScrollBar) {
        this.rootView = rootView;
        this.mScrollIndicator = mScrollIndicator;
        this.mScrollIndicatorBackground = mScrollIndicatorBackground;
        this.mTopScrollBar = mTopScrollBar;
    }

    @NonNull
    public static MScrollIndicatorViewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The indicator is looked up before its background; the first one missing decides the
            // id in the exception.
            id = R.id.m_scroll_indicator;
            View mScrollIndicator = ViewBindings.findChildViewById(rootView, id);
            if (mScrollIndicator == null) {
                break missingId;
            }

            id = R.id.m_scroll_indicator_background;
            View mScrollIndicatorBackground = ViewBindings.findChildViewById(rootView, id);
            if (mScrollIndicatorBackground == null) {
                break missingId;
            }

            // This cast comes after the lookups, so a missing child is reported before a wrong
            // root type is detected.
            RelativeLayout mTopScrollBar = (RelativeLayout) rootView;

            return new MScrollIndicatorViewBinding((RelativeLayout) rootView, mScrollIndicator,
                    mScrollIndicatorBackground, mTopScrollBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
