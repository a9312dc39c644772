/*
 * Binds the n3k list fragment layout: a FrameLayout root with two TouchInterceptorFrameLayout
 * containers, a NestedScrollView and a SwipeRefreshLayout as typed fields. Construction goes
 * through bind, reached directly or via either inflate overload, which looks up each child by ID
 * in a fixed order and aborts with NullPointerException at the first miss. Three of the IDs,
 * m_n3k_content_scroll_view, m_n3k_content_view and m_news_list_refresh_container, are bound with
 * the same types by MFragmentSearchNewsBinding, whose root is a LinearLayout instead.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.news.TouchInterceptorFrameLayout;
import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

/// A [ViewBinding] for the [R.layout.m_fragment_n3k_list] layout.
public final class MFragmentN3kListBinding implements ViewBinding {
    /**
     * Same object as the view passed to bind, cast to FrameLayout once all four children are
     * found.
     */
    @NonNull
    private final FrameLayout rootView_;

    /// The [R.id.m_alternate_view_container] view.
    @NonNull
    public final TouchInterceptorFrameLayout mAlternateViewContainer;

    /// The [R.id.m_n3k_content_scroll_view] view.
    @NonNull
    public final NestedScrollView mN3kContentScrollView;

    /// The [R.id.m_n3k_content_view] view.
    @NonNull
    public final TouchInterceptorFrameLayout mN3kContentView;

    /// The [R.id.m_news_list_refresh_container] view.
    @NonNull
    public final SwipeRefreshLayout mNewsListRefreshContainer;

    /// The graph wrapper for the [R.layout.m_fragment_n3k_list] layout.
    /// @param rootView The root view backing this graph wrapper.
    /// @param mAlternateViewContainer The [R.id.m_alternate_view_container] view.
    /// @param mN3kContentScrollView The [R.id.m_n3k_content_scroll_view] view.
    /// @param mN3kContentView The [R.id.m_n3k_content_view] view.
    /// @param mNewsListRefreshContainer The [R.id.m_news_list_refresh_container] view.
    private MFragmentN3kListBinding(@NonNull FrameLayout rootView, @NonNull TouchInterceptorFrameLayout mAlternateViewContainer,

    @NonNull NestedScrollView mN3kContentScrollView,

    @NonNull TouchInterceptorFrameLayout mN3kContentView,

    @NonNull SwipeRefreshLayout mNewsListRefreshContainer) {
        // Plain field stores; bind guarantees each argument is non-null before reaching here.
        this.rootView_ = rootView;
        this.mAlternateViewContainer = mAlternateViewContainer;
        this.mN3kContentScrollView = mN3kContentScrollView;
        this.mN3kContentView = mN3kContentView;
        this.mNewsListRefreshContainer = mNewsListRefreshContainer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView_;
    }

    @NonNull
    public static MFragmentN3kListBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static MFragmentN3kListBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup parentContainer, boolean attachToParent) {
        // The parent, if any, only supplies layout params during inflation; false keeps the
        // returned view the layout root rather than parentContainer.
        View view = layoutInflater.inflate(R.layout.m_fragment_n3k_list, parentContainer, false);
        if (attachToParent) {
            parentContainer.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static MFragmentN3kListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.m_alternate_view_container;
            // Two fields share the TouchInterceptorFrameLayout type, so only the ID tells them
            // apart; findChildViewById returns the first match it finds among the children of
            // rootView, and a view of another class under this ID throws ClassCastException on
            // assignment.
            TouchInterceptorFrameLayout mAlternateViewContainer = ViewBindings.findChildViewById(rootView, id);
            if (mAlternateViewContainer == null) {
                break missingId;
            }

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

            // Last lookup; reaching the return below means all four IDs resolved.
            id = R.id.m_news_list_refresh_container;
            SwipeRefreshLayout mNewsListRefreshContainer = ViewBindings.findChildViewById(rootView, id);
            if (mNewsListRefreshContainer == null) {
                break missingId;
            }

            return new MFragmentN3kListBinding((FrameLayout) rootView, mAlternateViewContainer,

                    mN3kContentScrollView,

                    mN3kContentView,

                    mNewsListRefreshContainer);
        }
        // If, say, the content view is missing, the first two lookups succeed, id is left at
        // R.id.m_n3k_content_view and the message ends in id/m_n3k_content_view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
