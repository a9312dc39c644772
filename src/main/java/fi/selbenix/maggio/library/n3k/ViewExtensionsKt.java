/*
 * Detaches a view from its parent when that parent is a ViewGroup. A view with no parent, or whose
 * parent is some other ViewParent type, is left where it is.
 */
package fi.selbenix.maggio.library.n3k;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import kotlin.jvm.internal.Intrinsics;

public final class ViewExtensionsKt {
    public static final void removeFromParent(View view) {
        ViewGroup viewGroup;
        Intrinsics.checkNotNullParameter(view, "<this>");
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            viewGroup = (ViewGroup) parent;
        } else {
            viewGroup = null;
        }
        if (viewGroup != null) {
            viewGroup.removeView(view);
        }
    }
}
