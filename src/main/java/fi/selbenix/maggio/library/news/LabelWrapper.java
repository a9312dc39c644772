/*
 * Holds one TextView, created and added as a child in the constructor, inside a FrameLayout;
 * getLabel always returns that same instance.
 */
package fi.selbenix.maggio.library.news;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

/** This class wraps a TextView to be pooled */
public final class LabelWrapper extends FrameLayout {
    private final TextView label;

    public LabelWrapper(Context context) {
        super(context);
        label = new TextView(context);
        addView(label);
    }

    public final TextView getLabel() {
        return label;
    }
}
