/*
 * Holds a paywall title and text, which Gson maps from the JSON keys "title" and "text".
 */
package fi.selbenix.maggio.library.model

import com.google.gson.annotations.SerializedName

data class NoNewsAccessPaywallConfiguration(
    @SerializedName("title")
    val title: String,

    @SerializedName("text")
    val text: String,
)
