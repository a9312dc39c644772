/*
 * Exposes the editions product fragment layout through typed fields: a FrameLayout root and four
 * children, a TextView, a SwipeRefreshLayout, a ProgressBar and a RecyclerView. Each inflate
 * overload ends in bind, which resolves the children by ID in the order empty, refresh container,
 * loading, recycler view, throws NullPointerException naming the first one absent, and only then
 * casts the root and calls the private constructor.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

/// A [ViewBinding] for the [R.layout.m_fragment_editions_product] layout.
public final class MFragmentEditionsProductBinding implements ViewBinding {
    /**
     * Typed as FrameLayout, so bind requires the inflated root to be one; getRoot returns it
     * without widening to View.
     */
    @NonNull
    private final FrameLayout rootView_;

    /// The [R.id.m_empty] view.
    @NonNull
    public final TextView mEmpty;

    /// The [R.id.m_issues_refresh_container] view.
    @NonNull
    public final SwipeRefreshLayout mIssuesRefreshContainer;

    /// The [R.id.m_loading] view.
    @NonNull
    public final ProgressBar mLoading;

    /// The [R.id.m_recycler_view] view.
    @NonNull
    public final RecyclerView mRecyclerView;

    /// The graph wrapper for the [R.layout.m_fragment_editions_product] layout.
    /// @param rootView The root view backing this graph wrapper.
    /// @param mEmpty The [R.id.m_empty] view.
    /// @param mIssuesRefreshContainer The [R.id.m_issues_refresh_container] view.
    /// @param mLoading The [R.id.m_loading] view.
    /// @param mRecyclerView The [R.id.m_recycler_view] view.
    private MFragmentEditionsProductBinding(@NonNull FrameLayout rootView, @NonNull TextView mEmpty,

    @NonNull SwipeRefreshLayout mIssuesRefreshContainer,

    @NonNull ProgressBar mLoading,

    @NonNull RecyclerView mRecyclerView) {
        this.rootView_ = rootView;
        this.mEmpty = mEmpty;
        this.mIssuesRefreshContainer = mIssuesRefreshContainer;
        this.mLoading = mLoading;
        this.mRecyclerView = mRecyclerView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        // Covariant override of getRoot: callers get the FrameLayout directly, with no cast.
        return rootView_;
    }

    @NonNull
    public static MFragmentEditionsProductBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // No parent and no attachment: the caller receives a detached root and is responsible for
        // adding it to a hierarchy.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static MFragmentEditionsProductBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup parentContainer, boolean attachToParent) {
        // Inflating with false returns the layout's own root, which bind needs; with true the
        // inflater would return parentContainer instead.
        View view = layoutInflater.inflate(R.layout.m_fragment_editions_product, parentContainer, false);
        if (attachToParent) {
            parentContainer.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static MFragmentEditionsProductBinding bind(@NonNull View rootView) {
        // Tracks the ID of the current lookup so that the code after the labelled block can name
        // whichever view was missing.
        int id;
        missingId: {
            id = R.id.m_empty;
            TextView mEmpty = ViewBindings.findChildViewById(rootView, id);
            if (mEmpty == null) {
                break missingId;
            }

            id = R.id.m_issues_refresh_container;
            // Lookups search only below rootView, so each of these IDs must belong to a
            // descendant, not to the FrameLayout root.
            SwipeRefreshLayout mIssuesRefreshContainer = ViewBindings.findChildViewById(rootView, id);
            if (mIssuesRefreshContainer == null) {
                break missingId;
            }

            id = R.id.m_loading;
            ProgressBar mLoading = ViewBindings.findChildViewById(rootView, id);
            if (mLoading == null) {
                break missingId;
            }

            id = R.id.m_recycler_view;
            RecyclerView mRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (mRecyclerView == null) {
                break missingId;
            }

            // The cast happens last, after all four lookups; a wrong root type therefore surfaces
            // only when every child is present.
            return new MFragmentEditionsProductBinding((FrameLayout) rootView, mEmpty,

                    mIssuesRefreshContainer,

                    mLoading,

                    mRecyclerView);
        }
        // Example: a layout without the progress bar passes the first two lookups, breaks at the
        // third with id equal to R.id.m_loading, and the message ends in id/m_loading.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
