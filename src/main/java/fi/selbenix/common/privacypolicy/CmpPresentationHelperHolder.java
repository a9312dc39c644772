/*
 * A singleton stands in for a CmpPresentationHelper registered at runtime and forwards showView
 * and removeView to it. The helper sits in a static field shared by the whole process. Until
 * setPresentationHelper supplies one, or after it is set to null, both calls do nothing.
 */
package fi.selbenix.common.privacypolicy;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class CmpPresentationHelperHolder implements CmpPresentationHelper {
    public static final CmpPresentationHelperHolder INSTANCE = new CmpPresentationHelperHolder();
    private static CmpPresentationHelper presentationHelper;

    private CmpPresentationHelperHolder() {
    }

    public final CmpPresentationHelper getPresentationHelper() {
        return presentationHelper;
    }

    @Override // fi.selbenix.common.privacypolicy.CmpPresentationHelper
    public void removeView(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // The field is read once into a local, so the null check and the call use the same helper
        // even if it is replaced in between.
        CmpPresentationHelper cmpPresentationHelper = presentationHelper;
        if (cmpPresentationHelper != null) {
            cmpPresentationHelper.removeView(view);
        }
    }

    public final void setPresentationHelper(CmpPresentationHelper cmpPresentationHelper) {
        presentationHelper = cmpPresentationHelper;
    }

    @Override // fi.selbenix.common.privacypolicy.CmpPresentationHelper
    public void showView(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        CmpPresentationHelper cmpPresentationHelper = presentationHelper;
        if (cmpPresentationHelper != null) {
            cmpPresentationHelper.showView(view);
        }
    }
}
