/*
 * Groups single and subscription purchases and converts them to and from JSON with Gson, where the
 * property names singles and subscriptions become the JSON keys.
 */
package fi.selbenix.maggio.library.entitlements

import com.google.gson.Gson
import fi.selbenix.maggio.library.billing.InAppBillingPurchase

data class InAppPurchaseDescriptions(val singles: List<InAppBillingPurchase>, val subscriptions: List<InAppBillingPurchase>) {

    fun jsonRepresentation(): String {
        return Gson().toJson(this)
    }

    val isEmpty: Boolean
        get() = singles.isEmpty() && subscriptions.isEmpty()

    companion object {
        fun fromJson(json: String): InAppPurchaseDescriptions {
            return Gson().fromJson(json, InAppPurchaseDescriptions::class.java)
        }
    }

}
