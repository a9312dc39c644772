package fi.selbenix.maggio.library.reviews

import android.content.SharedPreferences
import fi.selbenix.common.extensions.editAndApply
import java.util.Date

/**
 * Keeps in the given preferences what the review prompt decides on: the dates of the last
 * [maxStoredLaunches] app launches (a launch is recorded when the tracker is made, once a
 * process), the number of issues read and the date of the last prompt.
 */
class ReviewPromptTracker(private val maxStoredLaunches: Int, private val sharedPreferences: SharedPreferences) {

    init {
        val launches = (appLaunches + Date()).takeLast(maxStoredLaunches)
        sharedPreferences.editAndApply { putString(APP_LAUNCHES, launches.joinToString(",") { it.time.toString() }) }
    }

    val appLaunches: List<Date>
        get() = sharedPreferences.getString(APP_LAUNCHES, null)
            ?.split(",")?.mapNotNull { it.toLongOrNull()?.let(::Date) }
            .orEmpty()

    val issuesRead: Int
        get() = sharedPreferences.getInt(ISSUES_READ, 0)

    val lastPromptDate: Date?
        get() = sharedPreferences.getLong(LAST_PROMPT_DATE, 0L).takeIf { it > 0 }?.let(::Date)

    fun onPromptRequested() {
        sharedPreferences.editAndApply { putLong(LAST_PROMPT_DATE, System.currentTimeMillis()) }
    }

    private companion object {
        const val APP_LAUNCHES = "review_prompt_app_launches"
        const val ISSUES_READ = "review_prompt_issues_read"
        const val LAST_PROMPT_DATE = "review_prompt_last_prompt_date"
    }
}
