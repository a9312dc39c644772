/*
 * Holds the review-prompt thresholds and texts, which Gson maps from the snake_case JSON keys
 * given in the SerializedName annotations.
 */
package fi.selbenix.maggio.library.reviews

import com.google.gson.annotations.SerializedName

data class ReviewPromptConfig(
        @SerializedName("minimum_days_between_prompts") val minimumDaysBetweenPrompts: Int,
        @SerializedName("editions_issues_read") val editionsIssuesRead: Int,
        @SerializedName("app_launches") val appLaunches: ReviewPromptAppLaunchesConfig,
        @SerializedName("text_config") val textConfig: ReviewPromptTextConfig
)
