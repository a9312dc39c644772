/*
 * Builds a JSON snapshot of paywall state and pushes it into the paywall web page by evaluating a
 * JavaScript call that takes the JSON as its argument. updateContext is the only public entry
 * point. It nests the free article count under "paywall", builds the product list through
 * iapProductsJson and the user object through userJson, then adds access text, flags and an
 * optional restore state.
 */
package fi.selbenix.maggio.library.paywall

import fi.selbenix.ads.MraidWebViewWrapper
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.billing.SimpleIapProduct
import org.json.JSONArray
import org.json.JSONObject

internal class PaywallHtmlContext {

    companion object {

        private fun iapProductsJson(
            iapProducts: Collection<SimpleIapProduct>,
            iapContext: PaywallIapContext?
        ): JSONObject {
            val products = JSONObject()
            // Inside the array's apply and also blocks, the bare put calls target the JSONArray,
            // so each product object is appended in input order.
            JSONArray().apply {
                iapProducts.forEach { product ->
                    JSONObject().apply {
                        put("identifier", product.id)
                        // "price" is added only when an IAP context exists, knows the product and
                        // has a non-null price; otherwise the key is omitted.
                        iapContext?.run {
                            productForIdentifier(product.id)
                                ?.run {
                                    price?.let { put("price", it) }
                                }
                        }
                        put(
                            "state",
                            when (product.state) {
                                SimpleIapProduct.State.PURCHASED -> "purchased"
                                SimpleIapProduct.State.PURCHASING -> "purchasing"
                                SimpleIapProduct.State.PURCHASE_ERROR -> "purchaseError"
                                // An unknown state is sent as an empty string rather than leaving
                                // the key out.
                                SimpleIapProduct.State.UNKNOWN -> ""
                            }
                        )
                    }.also {
                        put(it)
                    }
                }
            }.also {
                products.put("subscription_products", it)
            }
            return products
        }

        private fun passContextToWebView(webViewWrapper: MraidWebViewWrapper, context: JSONObject) {
            // The JSONObject is turned into its JSON text inside the script, so the page receives
            // an object literal such as setContext({"paywall":{"free_articles_left":3},...}).
            webViewWrapper.evaluateJavascript("richie.paywall.setContext($context);")
        }

        private fun userJson(userProfile: UserProfile): JSONObject? {
            if (!userProfile.isAuthenticated) {
                // A null result makes org.json's put drop the "user" key, so anonymous users have
                // no user entry at all.
                return null
            }
            return JSONObject().apply {
                val username = userProfile.userName
                put("username", username)
                // The user name is also sent as the display name.
                put("display_name", username)
            }
        }

        fun updateContext(
            mraidWebViewWrapper: MraidWebViewWrapper,
            freeArticlesLeft: Int,
            subscriptionProducts: Collection<SimpleIapProduct>,
            accessInformation: String,
            userProfile: UserProfile,
            isRestoring: Boolean,
            iapContext: PaywallIapContext?
        ) {
            val json = JSONObject().apply {
                JSONObject().apply {
                    put("free_articles_left", freeArticlesLeft)
                }.also {
                    // The free article count sits under "paywall", not at the top level.
                    put("paywall", it)
                }
                put("iap_products", iapProductsJson(subscriptionProducts, iapContext))
                put("user", userJson(userProfile))
                put("news_access", accessInformation)

                // this signals that we don't expect the JS client to overwrite richie.paywall.iap.products
                // since we will fill them in with prices in the context
                put("client_updates_iap_price", true)

                // "restore_state" is present only during a restore; otherwise the key does not
                // appear.
                if (isRestoring) {
                    put("restore_state", "restoring")
                }
            }
            passContextToWebView(mraidWebViewWrapper, json)
        }
    }
}
