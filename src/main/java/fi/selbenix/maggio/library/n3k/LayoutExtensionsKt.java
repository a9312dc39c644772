/*
 * Positions an Android view inside a FrameLayout by converting dp values to pixels and writing
 * them into the view's FrameLayout.LayoutParams margins and size. Each helper reuses the view's
 * current FrameLayout params when it has them, or else starts from fresh params of zero size. It
 * then hands the params back through setLayoutParams so the view is laid out again with the new
 * values.
 */
package fi.selbenix.maggio.library.n3k;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import kotlin.jvm.internal.Intrinsics;

public final class LayoutExtensionsKt {
    /**
     * Sets all four of position and size from the rectangle, with every value given in dp.
     */
    public static final void setFrame(View view, LayoutRect frame) {
        FrameLayout.LayoutParams params;
        Intrinsics.checkNotNullParameter(view, "<this>");
        Intrinsics.checkNotNullParameter(frame, "frame");
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Params of any other ViewGroup type are not reused, so their settings are dropped and the
        // view starts again from 0 by 0 with no margins.
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            params = (FrameLayout.LayoutParams) layoutParams;
        } else {
            params = null;
        }
        if (params == null) {
            params = new FrameLayout.LayoutParams(0, 0);
        }
        // Each converted pixel value is truncated toward zero by the int cast, so a converted 10.7
        // px becomes 10; values are not clamped.
        params.leftMargin = (int) LayoutFloatExtensionsKt.dpToPixels(frame.getX());
        params.topMargin = (int) LayoutFloatExtensionsKt.dpToPixels(frame.getY());
        params.width = (int) LayoutFloatExtensionsKt.dpToPixels(frame.getWidth());
        params.height = (int) LayoutFloatExtensionsKt.dpToPixels(frame.getHeight());
        view.setLayoutParams(params);
    }

    /**
     * Follows the same steps as the LayoutRect overload, but takes the four dp values directly.
     */
    public static final void setFrame(View view, double x, double y, double width, double height) {
        FrameLayout.LayoutParams params;
        Intrinsics.checkNotNullParameter(view, "<this>");
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            params = (FrameLayout.LayoutParams) layoutParams;
        } else {
            params = null;
        }
        if (params == null) {
            params = new FrameLayout.LayoutParams(0, 0);
        }
        params.leftMargin = (int) LayoutFloatExtensionsKt.dpToPixels(x);
        params.topMargin = (int) LayoutFloatExtensionsKt.dpToPixels(y);
        params.width = (int) LayoutFloatExtensionsKt.dpToPixels(width);
        params.height = (int) LayoutFloatExtensionsKt.dpToPixels(height);
        view.setLayoutParams(params);
    }

    /**
     * Moves the view without touching its size, so params created fresh here keep a width and
     * height of 0.
     */
    public static final void setOrigin(View view, LayoutPoint point) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        Intrinsics.checkNotNullParameter(point, "point");
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        FrameLayout.LayoutParams params = layoutParams instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) layoutParams : null;
        if (params == null) {
            params = new FrameLayout.LayoutParams(0, 0);
        }
        params.leftMargin = (int) LayoutFloatExtensionsKt.dpToPixels(point.getX());
        params.topMargin = (int) LayoutFloatExtensionsKt.dpToPixels(point.getY());
        view.setLayoutParams(params);
    }
}
