/*
 * Holds the review dialog's title, message and button labels; any {{appname}} in the title is
 * replaced when the dialog is built.
 */
package fi.selbenix.maggio.library.reviews

import com.google.gson.annotations.SerializedName

data class ReviewPromptTextConfig(
        @SerializedName("title") val title: String,
        @SerializedName("message") val message: String,
        @SerializedName("yes_text") val yesText: String,
        @SerializedName("no_text") val noText: String
)
