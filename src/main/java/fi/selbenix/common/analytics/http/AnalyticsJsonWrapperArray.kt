/*
 * Passes iteration straight through to the wrapped iterable, while toString renders the whole
 * iterable as JSON with Gson.
 */
package fi.selbenix.common.analytics.http

import com.google.gson.Gson

class AnalyticsJsonWrapperArray<T>(private val iterable: Iterable<T>) : Iterable<T> {
    private val gson = Gson()

    override fun iterator(): Iterator<T> = iterable.iterator()

    override fun toString(): String {
        return gson.toJson(iterable)
    }
}
