/*
 * Builds a paywall meter strip from an inflated layout that holds a message text, a separator and
 * an access button. The background colour and the content colour are applied once, in the
 * constructor. After that, callers read or replace the message and the button label, and attach a
 * click listener to the button.
 */
package fi.selbenix.maggio.library.news.paywall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.selbenix.maggio.library.standalone.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * The only constructor takes colour ints rather than an AttributeSet, so this view can be created
 * only in code and not inflated from XML.
 */
@SuppressLint("ViewConstructor")
public final class PaywallMeterStripView extends LinearLayout {
    private final Button getAccessButton;
    private final TextView textView;

    public PaywallMeterStripView(Context context, int colorBackground, int colorContent) {
        super(context);
        // Passing this as the root attaches the layout's children to this view, so this must run
        // before the findViewById lookups below.
        inflate(getContext(), R.layout.m_paywall_meter_strip, this);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.m_paywall_meter_strip);
        View foundTextView = findViewById(R.id.m_paywall_meter_strip_text);
        Intrinsics.checkNotNullExpressionValue(foundTextView, "findViewById(...)");
        this.textView = (TextView) foundTextView;
        View foundButton = findViewById(R.id.m_paywall_meter_strip_button);
        Intrinsics.checkNotNullExpressionValue(foundButton, "findViewById(...)");
        this.getAccessButton = (Button) foundButton;
        // The separator's background uses the content colour so it matches the text and the button
        // label.
        findViewById(R.id.m_paywall_meter_separator).setBackgroundColor(colorContent);
        // The background colour goes on the inner layout found by id, not on this view itself.
        linearLayout.setBackgroundColor(colorBackground);
        this.textView.setTextColor(colorContent);
        this.getAccessButton.setTextColor(colorContent);
        // 8 is the underline text flag
        this.getAccessButton.setPaintFlags(this.getAccessButton.getPaintFlags() | 8);
    }

    public final CharSequence getGetAccessText() {
        return getAccessButton.getText();
    }

    public final CharSequence getText() {
        return textView.getText();
    }

    public final void setGetAccessText(CharSequence getAccessText) {
        getAccessButton.setText(getAccessText);
    }

    /**
     * A null listener throws at once. Each call replaces the button's previous listener.
     */
    public final void setOnGetAccessClickListener(View.OnClickListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        getAccessButton.setOnClickListener(listener);
    }

    public final void setText(CharSequence text) {
        textView.setText(text);
    }
}
