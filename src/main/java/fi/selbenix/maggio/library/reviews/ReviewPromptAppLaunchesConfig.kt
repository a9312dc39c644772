package fi.selbenix.maggio.library.reviews

import com.google.gson.annotations.SerializedName

/**
 * Prompt when the app was launched [times] times within [periodDays] days.
 */
data class ReviewPromptAppLaunchesConfig(
    @SerializedName("times") val times: Int,
    @SerializedName("period_days") val periodDays: Int,
)
