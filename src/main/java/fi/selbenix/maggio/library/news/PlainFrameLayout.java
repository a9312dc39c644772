/*
 * A FrameLayout that adds only a null check on its context and has no attribute-set constructor.
 */
package fi.selbenix.maggio.library.news;

import android.content.Context;
import android.widget.FrameLayout;

import kotlin.jvm.internal.Intrinsics;

public final class PlainFrameLayout extends FrameLayout {
    public PlainFrameLayout(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
    }
}
