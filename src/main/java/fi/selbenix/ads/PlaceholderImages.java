package fi.selbenix.ads;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.File;

/**
 * Stand-in for the ad service's placeholder images: there is none, and the drawing bounds stay
 * as given.
 */
final class PlaceholderImages {
    private PlaceholderImages() {
    }

    static Bitmap getPlaceholderImage(String imageUrl, File source, boolean sourceExists) {
        return null;
    }

    static Rect getRectForDrawingPlaceholderImage(Bitmap placeholderImage, Rect drawingBounds) {
        return drawingBounds;
    }
}
