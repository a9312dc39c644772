/*
 * Binds the editorial pick layout, a LinearLayout root holding an ImageView and a TextView, and
 * keeps typed references to both children. bind is the single path to construction; the inflate
 * overloads only produce a view tree to pass to it.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

/// A [ViewBinding] for the [R.layout.m_editorial_pick] layout.
public final class MEditorialPickBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView_;

    /// The [R.id.m_image] view.
    @NonNull
    public final ImageView mImage;

    /// The [R.id.m_name] view.
    @NonNull
    public final TextView mName;

    /// The graph wrapper for the [R.layout.m_editorial_pick] layout.
    /// @param rootView The root view backing this graph wrapper.
    /// @param mImage The [R.id.m_image] view.
    /// @param mName The [R.id.m_name] view.
    private MEditorialPickBinding(@NonNull LinearLayout rootView, @NonNull ImageView mImage,

    @NonNull TextView mName) {
        // No checks here: bind never calls the constructor until both lookups have returned
        // non-null.
        this.rootView_ = rootView;
        this.mImage = mImage;
        this.mName = mName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView_;
    }

    @NonNull
    public static MEditorialPickBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static MEditorialPickBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup parentContainer, boolean attachToParent) {
        // The attach flag is always false at inflation; the manual addView below is what attaches,
        // and it requires a non-null parentContainer.
        View view = layoutInflater.inflate(R.layout.m_editorial_pick, parentContainer, false);
        if (attachToParent) {
            parentContainer.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static MEditorialPickBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.m_image;
            // A view found with this ID that is not an ImageView throws ClassCastException on
            // assignment, since the return type is inferred from the variable.
            ImageView mImage = ViewBindings.findChildViewById(rootView, id);
            if (mImage == null) {
                break missingId;
            }

            id = R.id.m_name;
            TextView mName = ViewBindings.findChildViewById(rootView, id);
            if (mName == null) {
                break missingId;
            }

            return new MEditorialPickBinding((LinearLayout) rootView, mImage,

                    mName);
        }
        // If mImage is present but mName is absent, id still holds R.id.m_name, so the message
        // ends with id/m_name; a missing mImage stops the search before mName is tried.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
