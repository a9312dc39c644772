/*
 * Binds an issue cell for a recycler grid: cover image, name, progress bar and progress text, an
 * info area, a loading-progress frame and a selection overlay, all under a FrameLayout root.
 * inflate loads the layout and forwards the root to bind. bind first aliases the root as the card
 * wrapper, then resolves seven children by id in a fixed order. Any missing child aborts with an
 * exception naming it; otherwise the private constructor stores every reference once.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

/**
 * A view binding for {@link FrameLayout} root views and layout {@code m_recycler_grid_item_issue.xml}.
 */
public final class MRecyclerGridItemIssueBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Same object as the root view: bind assigns it from a cast of the root rather than from an id
     * lookup.
     */
    @NonNull
    public final FrameLayout mCardViewWrapper;

    @NonNull
    public final ImageView mImage;

    @NonNull
    public final RelativeLayout mInfoArea;

    /**
     * A FrameLayout container, separate from mProgress, which holds the ContentLoadingProgressBar
     * itself.
     */
    @NonNull
    public final FrameLayout mIssueLoadingProgress;

    @NonNull
    public final TextView mName;

    /**
     * The cast in bind requires the layout to declare androidx's ContentLoadingProgressBar, or a
     * subclass of it, under this id.
     */
    @NonNull
    public final ContentLoadingProgressBar mProgress;

    @NonNull
    public final TextView mProgressText;

    @NonNull
    public final LinearLayout mSelectedIssueOverlay;

    @NonNull
    public static MRecyclerGridItemIssueBinding inflate(
            @NonNull android.view.LayoutInflater inflater) {
        // Returns a detached item view, the form a recycler adapter usually wants before the
        // recycler attaches it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MRecyclerGridItemIssueBinding inflate(@NonNull android.view.LayoutInflater inflater,
            @Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // Attach false keeps the returned root as the FrameLayout from this layout, which bind
        // casts twice.
        android.view.View root = inflater.inflate(R.layout.m_recycler_grid_item_issue, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private MRecyclerGridItemIssueBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout mCardViewWrapper, @NonNull ImageView mImage,
            @NonNull RelativeLayout mInfoArea, @NonNull FrameLayout mIssueLoadingProgress,
            @NonNull TextView mName, @NonNull ContentLoadingProgressBar mProgress,
            @NonNull TextView mProgressText, @NonNull LinearLayout mSelectedIssueOverlay) {
        this.rootView = rootView;
        this.mCardViewWrapper = mCardViewWrapper;
        this.mImage = mImage;
        this.mInfoArea = mInfoArea;
        this.mIssueLoadingProgress = mIssueLoadingProgress;
        this.mName = mName;
        this.mProgress = mProgress;
        this.mProgressText = mProgressText;
        this.mSelectedIssueOverlay = mSelectedIssueOverlay;
    }

    @NonNull
    public static MRecyclerGridItemIssueBinding bind(@NonNull View rootView) {
        // This cast runs before the labeled block, so a root that is not a FrameLayout throws
        // ClassCastException before any child lookup is attempted.
        FrameLayout mCardViewWrapper = (FrameLayout) rootView;

        int id;
        // The seven lookups run in the order written. The first null exits with id still set, so
        // if both m_name and m_progress are absent, the message reports m_name.
        missingId: {
            id = R.id.m_image;
            ImageView mImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (mImage == null) {
                break missingId;
            }

            id = R.id.m_info_area;
            RelativeLayout mInfoArea = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (mInfoArea == null) {
                break missingId;
            }

            id = R.id.m_issue_loading_progress;
            FrameLayout mIssueLoadingProgress = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (mIssueLoadingProgress == null) {
                break missingId;
            }

            id = R.id.m_name;
            TextView mName = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (mName == null) {
                break missingId;
            }

            id = R.id.m_progress;
            ContentLoadingProgressBar mProgress = (ContentLoadingProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (mProgress == null) {
                break missingId;
            }

            id = R.id.m_progress_text;
            TextView mProgressText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (mProgressText == null) {
                break missingId;
            }

            id = R.id.m_selected_issue_overlay;
            LinearLayout mSelectedIssueOverlay = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (mSelectedIssueOverlay == null) {
                break missingId;
            }

            // This cast of the root repeats the one at the start of bind, so it cannot fail once
            // execution gets here.
            return new MRecyclerGridItemIssueBinding((FrameLayout) rootView, mCardViewWrapper, mImage,
                    mInfoArea, mIssueLoadingProgress, mName, mProgress, mProgressText,
                    mSelectedIssueOverlay);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
