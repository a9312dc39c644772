/*
 * Meters free article access per calendar month by storing one map in the data store: the list of
 * unlocked publisher ids and the time of the last use. Every read goes through
 * checkedPersistedValues, which clears the stored map when its timestamp is missing or not in the
 * current month, so counts reset when the month changes. Construction schedules a timer for the
 * first moment of the next month; when it fires, it schedules the following one and then calls
 * periodChangeListener. useFreeArticle adds an id and refreshes the timestamp only while some free
 * articles remain.
 */
package fi.selbenix.maggio.library.paywall

import fi.selbenix.common.interfaces.Clock
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class NewsPaywallMeter(
    val meterConfig: NewsPaywallMeterConfig,
    private val meterDataStore: MeterDataStore,
    private val clock: Clock,
    private val timerFactory: (Date, () -> Unit) -> Unit
) {
    val freeArticlesPerPeriod: Int
        get() = meterConfig.freeArticlesPerPeriod

    private companion object {
        const val storageKey = "RichieNewsPaywall"
        const val usedIdsKey = "UsedIds"
        const val calendarPeriodKey = "CalendarPeriod"
    }

    // Functions

    private fun checkedPersistedValues(): MutableMap<String, Any> {
        // A missing entry behaves like an empty map, so a fresh install starts with zero used
        // articles.
        val persistedValues = meterDataStore.get(storageKey) ?: mutableMapOf()
        // The period is stored as epoch milliseconds, written by useFreeArticle.
        val dateAccessed = persistedValues[calendarPeriodKey] as Long?
        val calendarPeriod = dateAccessed?.let { Date(it) }
        // The map is copied into a new mutable map, so callers can edit it and save it only
        // through set.
        return if (isDateInCurrentPeriod(calendarPeriod)) persistedValues.toMutableMap()
        else mutableMapOf<String, Any>().also {
            // Stale or undated data is replaced with an empty map in the store, which resets the
            // count for the new month.
            meterDataStore.set(storageKey, it)
        }
    }

    private fun isDateInCurrentPeriod(dateToCheck: Date?): Boolean {
        dateToCheck ?: return false
        val dateToCheckCalendar = GregorianCalendar().also { it.time = dateToCheck }
        val referenceCalendar = GregorianCalendar().also { it.time = clock.getCurrentDate() }
        // Year and month are compared in the default time zone, so the same month in another year
        // counts as stale.
        return referenceCalendar.get(Calendar.YEAR) == dateToCheckCalendar.get(Calendar.YEAR) &&
            referenceCalendar.get(Calendar.MONTH) == dateToCheckCalendar.get(Calendar.MONTH)
    }

    private fun idsWithAccess(): List<String> {
        val persistedValues = checkedPersistedValues()
        // Ids are stored as an array; absence means no article has been used this period.
        val ids = persistedValues[usedIdsKey] as Array<String>?
        return ids?.toList() ?: emptyList()
    }

    private fun scheduleTimerToNotifyWhenPeriodChanges() {
        val dateForNextPeriod = startOfNextPeriod()
        // The next timer is scheduled before the listener runs, so the chain continues even if the
        // listener throws.
        timerFactory(dateForNextPeriod) {
            scheduleTimerToNotifyWhenPeriodChanges()
            periodChangeListener?.invoke()
        }
    }

    private fun startOfNextPeriod(): Date {
        val calendar = GregorianCalendar().also { it.time = clock.getCurrentDate() }
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        // The lenient calendar rolls month overflow into the next year, so a time in mid-December
        // gives January 1 of the following year.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        return calendar.time
    }

    // Interface

    init {
        scheduleTimerToNotifyWhenPeriodChanges()
    }

    var periodChangeListener: (() -> Unit)? = null

    fun debug_resetMeter() {
        meterDataStore.set(storageKey, mutableMapOf())
    }

    fun numberOfRemainingFreeArticles(): Int {
        // This is clamped at zero, so lowering freeArticlesPerPeriod from 5 to 3 after 4 uses
        // reports 0 rather than -1.
        return (meterConfig.freeArticlesPerPeriod - numberOfUsedFreeArticles()).coerceAtLeast(0)
    }

    fun hasAccessTo(publisherId: String): Boolean {
        val idsWithAccess = idsWithAccess()
        return idsWithAccess.contains(publisherId)
    }

    fun useFreeArticle(publisherId: String) {
        // Once the limit is reached, the call is ignored and nothing is stored.
        if (areAllFreeArticlesUsed) return
        val persistedValues = checkedPersistedValues()
        val ids = persistedValues[usedIdsKey] as Array<String>? ?: arrayOf()
        // Ids are not checked for duplicates, so using the same id twice adds it twice and
        // consumes two articles.
        persistedValues[usedIdsKey] = ids + publisherId
        // Refreshing the timestamp marks the stored list as belonging to the current month.
        persistedValues[calendarPeriodKey] = clock.getCurrentDate().time
        meterDataStore.set(storageKey, persistedValues)
    }

    fun numberOfUsedFreeArticles(): Int {
        val ids = idsWithAccess()
        return ids.size
    }

    val areAllFreeArticlesUsed: Boolean
        get() {
            return numberOfRemainingFreeArticles() == 0
        }

    val remainingFreeArticlesStateText: String
        get() {
            val remaining = numberOfRemainingFreeArticles()
            return meterConfig.freeArticlesFormatString.formattedForCount(remaining)
        }

    val getAccessText: String
        get() {
            return meterConfig.getAccessString
        }
}
