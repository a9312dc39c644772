package fi.selbenix.maggio.library.ui.view.styles;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import kotlin.ResultKt;

/**
 * Carries a URL for whoever handles the span.
 */
public final class CustomClickableSpan extends ClickableSpan {
    private final String url;

    public CustomClickableSpan(String url) {
        super();
        ResultKt.checkNotNullParameter(url, "url");
        this.url = url;
    }

    public final String getUrl() {
        return this.url;
    }

    @Override
    public void onClick(View view) {
        ResultKt.checkNotNullParameter(view, "p0");
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        ResultKt.checkNotNullParameter(tp, "ds");
    }
}
