/*
 * Binds the news search fragment layout: a LinearLayout root with a NestedScrollView, a
 * TouchInterceptorFrameLayout, a SwipeRefreshLayout, a close Button, an androidx SearchView and a
 * LinearLayout toolbar. bind resolves these six children in a fixed order, throwing
 * NullPointerException at the first missing one, then casts the root and calls the private
 * constructor; both inflate overloads end there. The scroll view, content view and refresh
 * container use the same IDs and types as MFragmentN3kListBinding.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.news.TouchInterceptorFrameLayout;
import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

/// A [ViewBinding] for the [R.layout.m_fragment_search_news] layout.
public final class MFragmentSearchNewsBinding implements ViewBinding {
    /**
     * Returned by getRoot; distinct from mSearchToolbar, which is a LinearLayout found among the
     * children, not the root.
     */
    @NonNull
    private final LinearLayout rootView_;

    /// The [R.id.m_n3k_content_scroll_view] view.
    @NonNull
    public final NestedScrollView mN3kContentScrollView;

    /// The [R.id.m_n3k_content_view] view.
    @NonNull
    public final TouchInterceptorFrameLayout mN3kContentView;

    /// The [R.id.m_news_list_refresh_container] view.
    @NonNull
    public final SwipeRefreshLayout mNewsListRefreshContainer;

    /// The [R.id.m_search_close_button] view.
    @NonNull
    public final Button mSearchCloseButton;

    /// The [R.id.m_search_news_search_view] view.
    @NonNull
    public final SearchView mSearchNewsSearchView;

    /// The [R.id.m_search_toolbar] view.
    @NonNull
    public final LinearLayout mSearchToolbar;

    /// The graph wrapper for the [R.layout.m_fragment_search_news] layout.
    /// @param rootView The root view backing this graph wrapper.
    /// @param mN3kContentScrollView The [R.id.m_n3k_content_scroll_view] view.
    /// @param mN3kContentView The [R.id.m_n3k_content_view] view.
    /// @param mNewsListRefreshContainer The [R.id.m_news_list_refresh_container] view.
    /// @param mSearchCloseButton The [R.id.m_search_close_button] view.
    /// @param mSearchNewsSearchView The [R.id.m_search_news_search_view] view.
    /// @param mSearchToolbar The [R.id.m_search_toolbar] view.
    private MFragmentSearchNewsBinding(@NonNull LinearLayout rootView, @NonNull NestedScrollView mN3kContentScrollView,

    @NonNull TouchInterceptorFrameLayout mN3kContentView,

    @NonNull SwipeRefreshLayout mNewsListRefreshContainer,

    @NonNull Button mSearchCloseButton,

    @NonNull SearchView mSearchNewsSearchView,

    @NonNull LinearLayout mSearchToolbar) {
        // Stores only; all six child arguments have been null-checked by bind.
        this.rootView_ = rootView;
        this.mN3kContentScrollView = mN3kContentScrollView;
        this.mN3kContentView = mN3kContentView;
        this.mNewsListRefreshContainer = mNewsListRefreshContainer;
        this.mSearchCloseButton = mSearchCloseButton;
        this.mSearchNewsSearchView = mSearchNewsSearchView;
        this.mSearchToolbar = mSearchToolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView_;
    }

    @NonNull
    public static MFragmentSearchNewsBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Shortcut for inflating with no parent and no attachment; the returned root is detached.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static MFragmentSearchNewsBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup parentContainer, boolean attachToParent) {
        // Attach is false here so the returned view is always the layout root, which bind
        // requires; attaching is done manually below.
        View view = layoutInflater.inflate(R.layout.m_fragment_search_news, parentContainer, false);
        // Requires a non-null parentContainer when true, since addView is called on it.
        if (attachToParent) {
            parentContainer.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static MFragmentSearchNewsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.m_n3k_content_scroll_view;
            NestedScrollView mN3kContentScrollView = ViewBindings.findChildViewById(rootView, id);
            if (mN3kContentScrollView == null) {
                break missingId;
            }

            id = R.id.m_n3k_content_view;
            TouchInterceptorFrameLayout mN3kContentView = ViewBindings.findChildViewById(rootView, id);
            if (mN3kContentView == null) {
                break missingId;
            }

            id = R.id.m_news_list_refresh_container;
            SwipeRefreshLayout mNewsListRefreshContainer = ViewBindings.findChildViewById(rootView, id);
            if (mNewsListRefreshContainer == null) {
                break missingId;
            }

            id = R.id.m_search_close_button;
            Button mSearchCloseButton = ViewBindings.findChildViewById(rootView, id);
            if (mSearchCloseButton == null) {
                break missingId;
            }

            id = R.id.m_search_news_search_view;
            // The field type is androidx.appcompat.widget.SearchView, not
            // android.widget.SearchView; a view of the framework class under this ID throws
            // ClassCastException at this assignment.
            SearchView mSearchNewsSearchView = ViewBindings.findChildViewById(rootView, id);
            if (mSearchNewsSearchView == null) {
                break missingId;
            }

            id = R.id.m_search_toolbar;
            // mSearchToolbar is a LinearLayout like the root, but since findChildViewById searches
            // only below rootView, this ID can't match the root view itself.
            LinearLayout mSearchToolbar = ViewBindings.findChildViewById(rootView, id);
            if (mSearchToolbar == null) {
                break missingId;
            }

            // The root cast happens after all six lookups, so a non-LinearLayout root is only
            // detected when every child exists.
            return new MFragmentSearchNewsBinding((LinearLayout) rootView, mN3kContentScrollView,

                    mN3kContentView,

                    mNewsListRefreshContainer,

                    mSearchCloseButton,

                    mSearchNewsSearchView,

                    mSearchToolbar);
        }
        // Example: if the close button is missing, three lookups pass, id holds
        // R.id.m_search_close_button, and the thrown message ends in id/m_search_close_button.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
