package fi.selbenix.common

import android.content.Context

/** Makes ad views for one ad provider id from the ad data that a layout gives. */
interface AdViewProvider {
    val id: String
    var context: Context?
    var iabConsentString: String?
    var usPrivacyConsentString: String?
    fun createAdView(adData: String, width: Int, height: Int): AdViewContainer?
}
