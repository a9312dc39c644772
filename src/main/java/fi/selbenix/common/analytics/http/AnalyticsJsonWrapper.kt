package fi.selbenix.common.analytics.http

import com.google.gson.Gson

/** Prints the wrapped value as JSON through toString, so templates and scripts get it as JSON. */
class AnalyticsJsonWrapper(private val content: Any?) {
    override fun toString(): String = gson.toJson(content)

    private companion object {
        val gson = Gson()
    }
}
