/*
 * Renders a linear gradient as the background of a FrameLayout. One GradientDrawable is created
 * with the view, installed as its background, and then reconfigured in place on each setGradient
 * call. Colors are resolved for the given color mode, and the start and end points are matched
 * against a fixed list of edge and corner pairs to pick one of the drawable's eight orientations.
 * Any pair outside that list logs a warning and falls back to top-to-bottom.
 */
package fi.selbenix.maggio.library.news;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;

import kotlin.NoWhenBranchMatchedException;

import fi.selbenix.common.Log;
import fi.selbenix.maggio.library.n3k.ColorMode;
import fi.selbenix.maggio.library.n3k.DisplayColorVariants;
import fi.selbenix.maggio.library.n3k.DisplayGradientType;
import fi.selbenix.maggio.library.n3k.LayoutPoint;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/** View to render a gradient */
public final class GradientView extends FrameLayout {
    /**
     * One drawable per view is reused across setGradient calls rather than replaced, so a recycled
     * view keeps whatever colors and orientation it was last given.
     */
    private final GradientDrawable gradient = new GradientDrawable();

    public GradientView(Context context) {
        super(context);
        setBackground(gradient);
    }

    /**
     * Applies colors and a direction taken from the start and end points. Only AXIAL (linear)
     * gradients are supported; any other type throws NoWhenBranchMatchedException.
     */
    public final void setGradient(LayoutPoint startPoint, LayoutPoint endPoint, DisplayGradientType type, List<DisplayColorVariants> colors, List<Double> locations, ColorMode colorMode) {
        Intrinsics.checkNotNullParameter(startPoint, "startPoint");
        Intrinsics.checkNotNullParameter(endPoint, "endPoint");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(colors, "colors");
        Intrinsics.checkNotNullParameter(locations, "locations");
        Intrinsics.checkNotNullParameter(colorMode, "colorMode");
        GradientDrawable gradient = this.gradient;
        // mutate() gives this drawable its own state, so the changes below do not affect other
        // drawables that share the same constant state.
        gradient.mutate();
        int size = colors.size();
        int[] colorValues = new int[size];
        // Builds one color per entry in list order, each resolved through color(colorMode); an
        // empty list gives an empty color array.
        for (int i = 0; i < size; i++) {
            colorValues[i] = colors.get(i).color(colorMode);
        }
        gradient.setColors(colorValues);
        switch (type) {
            case AXIAL:
                gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                GradientDrawable.Orientation orientation;
                // Checks run in order and the first matching pair wins, so a pair that satisfies
                // more than one check takes the earliest orientation. Pairs along one side
                // collapse to the straight direction: top-left to bottom-left and top-right to
                // bottom-right both give TOP_BOTTOM. Diagonal orientations come only from a corner
                // paired with its opposite corner.
                if (News3000ViewPoolKt.isTop(startPoint) && News3000ViewPoolKt.isBottom(endPoint)) {
                    orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                } else if (News3000ViewPoolKt.isTopLeft(startPoint) && News3000ViewPoolKt.isBottomLeft(endPoint)) {
                    orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                } else if (News3000ViewPoolKt.isTopRight(startPoint) && News3000ViewPoolKt.isBottomRight(endPoint)) {
                    orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                } else if (News3000ViewPoolKt.isTopRight(startPoint) && News3000ViewPoolKt.isBottomLeft(endPoint)) {
                    orientation = GradientDrawable.Orientation.TR_BL;
                } else if (News3000ViewPoolKt.isRight(startPoint) && News3000ViewPoolKt.isLeft(endPoint)) {
                    orientation = GradientDrawable.Orientation.RIGHT_LEFT;
                } else if (News3000ViewPoolKt.isTopRight(startPoint) && News3000ViewPoolKt.isTopLeft(endPoint)) {
                    orientation = GradientDrawable.Orientation.RIGHT_LEFT;
                } else if (News3000ViewPoolKt.isBottomRight(startPoint) && News3000ViewPoolKt.isBottomLeft(endPoint)) {
                    orientation = GradientDrawable.Orientation.RIGHT_LEFT;
                } else if (News3000ViewPoolKt.isBottomRight(startPoint) && News3000ViewPoolKt.isTopLeft(endPoint)) {
                    orientation = GradientDrawable.Orientation.BR_TL;
                } else if (News3000ViewPoolKt.isBottom(startPoint) && News3000ViewPoolKt.isTop(endPoint)) {
                    orientation = GradientDrawable.Orientation.BOTTOM_TOP;
                } else if (News3000ViewPoolKt.isBottomLeft(startPoint) && News3000ViewPoolKt.isTopLeft(endPoint)) {
                    orientation = GradientDrawable.Orientation.BOTTOM_TOP;
                } else if (News3000ViewPoolKt.isBottomRight(startPoint) && News3000ViewPoolKt.isTopRight(endPoint)) {
                    orientation = GradientDrawable.Orientation.BOTTOM_TOP;
                } else if (News3000ViewPoolKt.isBottomLeft(startPoint) && News3000ViewPoolKt.isTopRight(endPoint)) {
                    orientation = GradientDrawable.Orientation.BL_TR;
                } else if (News3000ViewPoolKt.isLeft(startPoint) && News3000ViewPoolKt.isRight(endPoint)) {
                    orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                } else if (News3000ViewPoolKt.isTopLeft(startPoint) && News3000ViewPoolKt.isTopRight(endPoint)) {
                    orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                } else if (News3000ViewPoolKt.isBottomLeft(startPoint) && News3000ViewPoolKt.isBottomRight(endPoint)) {
                    orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                } else if (News3000ViewPoolKt.isTopLeft(startPoint) && News3000ViewPoolKt.isBottomRight(endPoint)) {
                    orientation = GradientDrawable.Orientation.TL_BR;
                } else {
                    // Any pair not listed above is logged with both points and drawn top to bottom
                    // instead of throwing, so an unexpected layout still renders.
                    Log.warn("Unsupported gradient start: " + startPoint + " end: " + endPoint);
                    orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                }
                // The orientation is set last, after the colors and the linear type, on the
                // drawable that already serves as the background.
                gradient.setOrientation(orientation);
                setBackground(this.gradient);
                return;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
