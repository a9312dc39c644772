/*
 * A card holding one ImageView that fills it, plus a cancel token used to tag Picasso image loads
 * so they can be cancelled together.
 */
package fi.selbenix.maggio.library.news;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;

import fi.selbenix.maggio.library.util.PicassoHolder;

public final class NewsImageView extends CardView {
    private CancelToken cancelToken;
    private final ImageView imageView;

    public NewsImageView(Context context) {
        super(context);
        ImageView view = new ImageView(context);
        this.imageView = view;
        this.cancelToken = new CancelToken();
        addView(view);
        // Layout params exist only after addView, which assigns defaults. They are then widened in
        // place.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The image fills the card in both directions.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public final ImageView getImageView() {
        return this.imageView;
    }

    public final CancelToken getCancelToken() {
        return this.cancelToken;
    }

    /**
     * Marks the current token cancelled and cancels the Picasso requests tagged with it, waiting
     * on the calling thread for the Picasso instance. It then installs a fresh token, so callers
     * must fetch getCancelToken again for later loads.
     */
    public final void cancel() {
        this.cancelToken.cancel();
        ((Picasso) PicassoHolder.INSTANCE.getPicasso().blockingGet()).cancelTag(this.cancelToken);
        this.cancelToken = new CancelToken();
    }
}
