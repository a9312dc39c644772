/*
 * A card view that can draw an optional rounded outline over its normal content, using the card's
 * own corner radius. The outline is drawn only while both color and width are set. The setters
 * just store values, so a redraw has to be requested separately for a change to appear.
 */
package fi.selbenix.maggio.library.news;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.cardview.widget.CardView;

import kotlin.jvm.internal.Intrinsics;

public final class PlainCardView extends CardView {
    /**
     * Anti-aliasing smooths the rounded border.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A packed color int; null means no border.
     */
    private Integer borderColor;
    private Float borderWidth;

    public PlainCardView(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public final Integer getBorderColor() {
        return this.borderColor;
    }

    public final Float getBorderWidth() {
        return this.borderWidth;
    }

    public final Paint getPaint() {
        return this.paint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        Number color = this.borderColor;
        Number width = this.borderWidth;
        // If either value is null the outline is skipped, leaving the plain card.
        if (!(color == null || width == null)) {
            float floatValue = width.floatValue();
            int intValue = color.intValue();
            // The one paint object is reconfigured on every draw, so it always holds the latest
            // border settings.
            this.paint.setColor(intValue);
            this.paint.setStrokeWidth(floatValue);
            this.paint.setStyle(Paint.Style.STROKE);
            // The stroke straddles the rectangle's edge, so half its width lies outside the view's
            // bounds; a width of 4 puts 2 inside.
            canvas.drawRoundRect(0.0F, 0.0F, getWidth(), getHeight(), getRadius(), getRadius(), this.paint);
        }
    }

    public final void setBorderColor(Integer borderColor) {
        this.borderColor = borderColor;
    }

    public final void setBorderWidth(Float borderWidth) {
        this.borderWidth = borderWidth;
    }
}
