/*
 * Holds typed references to the two child views of an editions section header, an ImageView
 * indicator and a TextView title, under a LinearLayout root. inflate builds the tree and delegates
 * to bind, which looks up both children by ID and is the only caller of the private constructor.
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

/// A [ViewBinding] for the [R.layout.m_editions_section_header] layout.
public final class MEditionsSectionHeaderBinding implements ViewBinding {
    /**
     * Returned by getRoot; set from rootView only after both children are found.
     */
    @NonNull
    private final LinearLayout rootView_;

    /// The [R.id.m_section_indicator] view.
    @NonNull
    public final ImageView mSectionIndicator;

    /// The [R.id.m_section_title] view.
    @NonNull
    public final TextView mSectionTitle;

    /// The graph wrapper for the [R.layout.m_editions_section_header] layout.
    /// @param rootView The root view backing this graph wrapper.
    /// @param mSectionIndicator The [R.id.m_section_indicator] view.
    /// @param mSectionTitle The [R.id.m_section_title] view.
    private MEditionsSectionHeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView mSectionIndicator,

    @NonNull TextView mSectionTitle) {
        this.rootView_ = rootView;
        this.mSectionIndicator = mSectionIndicator;
        this.mSectionTitle = mSectionTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView_;
    }

    @NonNull
    public static MEditionsSectionHeaderBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static MEditionsSectionHeaderBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup parentContainer, boolean attachToParent) {
        // The parent, when given, only shapes layout params because the attach flag is false here;
        // a true attachToParent needs a non-null parent, since addView is called on it.
        View view = layoutInflater.inflate(R.layout.m_editions_section_header, parentContainer, false);
        if (attachToParent) {
            parentContainer.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static MEditionsSectionHeaderBinding bind(@NonNull View rootView) {
        // Set before each lookup so the failing ID survives the break out of the labelled block.
        int id;
        missingId: {
            id = R.id.m_section_indicator;
            ImageView mSectionIndicator = ViewBindings.findChildViewById(rootView, id);
            if (mSectionIndicator == null) {
                break missingId;
            }

            id = R.id.m_section_title;
            TextView mSectionTitle = ViewBindings.findChildViewById(rootView, id);
            if (mSectionTitle == null) {
                break missingId;
            }

            // The root is cast only after both lookups succeed, so a missing child is reported
            // first and a non-LinearLayout root then throws ClassCastException here.
            return new MEditionsSectionHeaderBinding((LinearLayout) rootView, mSectionIndicator,

                    mSectionTitle);
        }
        // A missing title, for example, leaves id at R.id.m_section_title and yields a
        // NullPointerException whose message ends in id/m_section_title.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
