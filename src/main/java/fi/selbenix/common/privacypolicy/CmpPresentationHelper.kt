package fi.selbenix.common.privacypolicy

import android.view.View

/** Shows and removes the consent screen's view on behalf of a consent management platform. */
interface CmpPresentationHelper {
    fun showView(view: View)
    fun removeView(view: View)
}
