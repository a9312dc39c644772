/*
 * Binds one gallery page layout: a zoomable PhotoView, its caption text and the caption's frame
 * container, under a RelativeLayout root. inflate produces the view tree and delegates to bind.
 * bind resolves the three children by id and either returns a complete binding or throws an
 * exception naming the absent id.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.chrisbanes.photoview.PhotoView;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

/**
 * A view binding for {@link RelativeLayout} root views and layout {@code m_photo_gallery_item.xml}.
 */
public final class MPhotoGalleryItemBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * PhotoView comes from the imported photoview library; the cast in bind requires the layout to
     * declare that type under this id.
     */
    @NonNull
    public final PhotoView mGalleryPhoto;

    @NonNull
    public final TextView mGalleryPhotoCaption;

    @NonNull
    public final FrameLayout mGalleryPhotoCaptionContainer;

    @NonNull
    public static MPhotoGalleryItemBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MPhotoGalleryItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // With attach false, inflate returns the layout's own root instead of the parent. bind
        // needs that root, since it casts it to RelativeLayout.
        android.view.View root = inflater.inflate(R.layout.m_photo_gallery_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private MPhotoGalleryItemBinding(@NonNull RelativeLayout rootView,
            @NonNull PhotoView mGalleryPhoto, @NonNull TextView mGalleryPhotoCaption,
            @NonNull FrameLayout mGalleryPhotoCaptionContainer) {
        this.rootView = rootView;
        this.mGalleryPhoto = mGalleryPhoto;
        this.mGalleryPhotoCaption = mGalleryPhotoCaption;
        this.mGalleryPhotoCaptionContainer = mGalleryPhotoCaptionContainer;
    }

    @NonNull
    public static MPhotoGalleryItemBinding bind(@NonNull View rootView) {
        int id;
        // On any null lookup, control skips the return and reaches the throw, whose message uses
        // the last assigned id. For example, a missing caption container reports that container's
        // id even though the photo and caption were found.
        missingId: {
            id = R.id.m_gallery_photo;
            PhotoView mGalleryPhoto = (PhotoView) ViewBindings.findChildViewById(rootView, id);
            if (mGalleryPhoto == null) {
                break missingId;
            }

            id = R.id.m_gallery_photo_caption;
            TextView mGalleryPhotoCaption = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (mGalleryPhotoCaption == null) {
                break missingId;
            }

            id = R.id.m_gallery_photo_caption_container;
            FrameLayout mGalleryPhotoCaptionContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (mGalleryPhotoCaptionContainer == null) {
                break missingId;
            }

            return new MPhotoGalleryItemBinding((RelativeLayout) rootView, mGalleryPhoto,
                    mGalleryPhotoCaption, mGalleryPhotoCaptionContainer);
        }
        // getResourceName turns the integer id into its full resource name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
