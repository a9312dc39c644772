/*
 * Span that both draws and measures the text it covers with a given Typeface, by setting that
 * typeface on the text paint.
 */
package fi.selbenix.maggio.library.ui.view.styles;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import kotlin.jvm.internal.Intrinsics;

public final class CustomTypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(Typeface typeface) {
        super();
        Intrinsics.checkNotNullParameter(typeface, "typeface");
        this.typeface = typeface;
    }

    private final void applyTypeface(Paint paint) {
        paint.setTypeface(this.typeface);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        Intrinsics.checkNotNullParameter(textPaint, "paint");
        applyTypeface(textPaint);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        // Applying the typeface here as well as in updateDrawState keeps measured line widths in
        // step with the drawn glyphs; without it, text would be laid out with the previous font's
        // metrics.
        Intrinsics.checkNotNullParameter(textPaint, "paint");
        applyTypeface(textPaint);
    }
}
