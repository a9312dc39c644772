/*
 * Holds typed references to the photo gallery screen's close button, count indicator, toolbar and
 * custom pager, all found under a RelativeLayout root. Inflating loads the gallery layout and
 * passes the root to bind, which looks up the four children in a fixed order and returns a binding
 * only when all of them are present. The fields are final and set once by the private constructor,
 * so a binding always reflects the tree it was bound to.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.CustomViewPager;

import androidx.viewbinding.ViewBindings;

/**
 * A view binding for {@link RelativeLayout} root views and layout {@code m_photo_gallery.xml}.
 */
public final class MPhotoGalleryBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button mPhotoGalleryCloseButton;

    @NonNull
    public final TextView mPhotoGalleryCountIndicator;

    @NonNull
    public final Toolbar mPhotoGalleryToolbar;

    /**
     * Typed as the library's own CustomViewPager, so the view with this id must be that class or a
     * subclass, or the cast in bind fails.
     */
    @NonNull
    public final CustomViewPager mPhotoGalleryViewPager;

    @NonNull
    public static MPhotoGalleryBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // Creates a detached tree; the caller must add getRoot to a container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MPhotoGalleryBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so layout parameters from the root's XML attributes can be
        // generated. Attachment happens separately below, so the binding is built from the
        // inflated root itself.
        android.view.View root = inflater.inflate(R.layout.m_photo_gallery, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private MPhotoGalleryBinding(@NonNull RelativeLayout rootView,
            @NonNull Button mPhotoGalleryCloseButton, @NonNull TextView mPhotoGalleryCountIndicator,
            @NonNull Toolbar mPhotoGalleryToolbar, @NonNull CustomViewPager mPhotoGalleryViewPager) {
        this.rootView = rootView;
        this.mPhotoGalleryCloseButton = mPhotoGalleryCloseButton;
        this.mPhotoGalleryCountIndicator = mPhotoGalleryCountIndicator;
        this.mPhotoGalleryToolbar = mPhotoGalleryToolbar;
        this.mPhotoGalleryViewPager = mPhotoGalleryViewPager;
    }

    @NonNull
    public static MPhotoGalleryBinding bind(@NonNull View rootView) {
        int id;
        // The lookup order is close button, count indicator, toolbar, then pager. If both the
        // toolbar and the pager are missing, the exception names the toolbar id, because the block
        // exits at the first null.
        missingId: {
            id = R.id.m_photo_gallery_close_button;
            Button mPhotoGalleryCloseButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (mPhotoGalleryCloseButton == null) {
                break missingId;
            }

            id = R.id.m_photo_gallery_count_indicator;
            TextView mPhotoGalleryCountIndicator = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (mPhotoGalleryCountIndicator == null) {
                break missingId;
            }

            id = R.id.m_photo_gallery_toolbar;
            Toolbar mPhotoGalleryToolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
            if (mPhotoGalleryToolbar == null) {
                break missingId;
            }

            id = R.id.m_photo_gallery_view_pager;
            CustomViewPager mPhotoGalleryViewPager = (CustomViewPager) ViewBindings.findChildViewById(rootView, id);
            if (mPhotoGalleryViewPager == null) {
                break missingId;
            }

            // The root is cast only after every child was found, so a root that is not a
            // RelativeLayout but has all the children throws ClassCastException here.
            return new MPhotoGalleryBinding((RelativeLayout) rootView, mPhotoGalleryCloseButton,
                    mPhotoGalleryCountIndicator, mPhotoGalleryToolbar, mPhotoGalleryViewPager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
