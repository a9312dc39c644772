/*
 * Clickable span that carries a URL string, which can be read back through getUrl; its click and
 * draw hooks only check their argument for null.
 */
package fi.selbenix.maggio.library.ui.view.styles;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class CustomClickableSpan extends ClickableSpan {
    private final String url;

    public CustomClickableSpan(String url) {
        super();
        Intrinsics.checkNotNullParameter(url, "url");
        this.url = url;
    }

    public final String getUrl() {
        return this.url;
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "p0");
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // Skipping super.updateDrawState leaves the paint unchanged, so the spanned text gets
        // neither link color nor underline.
        Intrinsics.checkNotNullParameter(tp, "ds");
    }
}
