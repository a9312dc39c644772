package fi.selbenix.maggio.library.io.model

import com.google.gson.annotations.SerializedName

/** How the app signs a user in: "paywall" shows the paywall's sign-in page. */
data class LoginViewConfiguration(@SerializedName("type") val type: String?) {
    fun isPaywallSignInConfiguration(): Boolean = type == "paywall"
}
