/*
 * Builds and publishes the editions list for a set of product tags: each update signal from the
 * standalone editions source rebuilds a model of date-grouped sections and emits it on a shared
 * flow. Per-year and per-month counts are sorted newest first. Busy years are split into month
 * sections and the rest stay whole, and only the first two sections get their editions loaded. The
 * newest edition is pulled out as today's edition, expansion requests fill in unloaded sections of
 * the last model, and a mutex makes each update run alone.
 */
package fi.selbenix.maggio.library.ui.editions.product

import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionProvider
import fi.selbenix.editions.editionAsync
import fi.selbenix.editions.editionCountsAsync
import fi.selbenix.editions.nextAsync
import fi.selbenix.maggio.library.editions.EditionsStandalone
import fi.selbenix.maggio.library.util.LocaleContext
import fi.selbenix.maggio.library.util.dateRangeForMonth
import fi.selbenix.maggio.library.util.dateRangeForYear
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TreeMap
import java.util.UUID

public class EditionsProductFragmentContentProvider(
    private val productTags: List<String>,
    private val editionsStandalone: EditionsStandalone,
    private val lifecycleScope: CoroutineScope,
    localeContext: LocaleContext,
) {
    /**
     * Last non-null model built. A null rebuild leaves it unchanged, so later expansions still
     * patch the last good model.
     */
    private var previousModel: EditionsProductModel? = null

    /**
     * Held for the whole of updateContent so that flow-triggered rebuilds and expansions never
     * interleave their reads and writes of previousModel or their emits.
     */
    private val updateMutex = Mutex()

    /**
     * Identifies a section to load; a null month means a whole-year section.
     */
    public data class ExpandedSection(
        val year: Int,
        val month: Int?,
    ) {
        public companion object {
            public fun fromEditionsSection(section: EditionsSection): ExpandedSection =
                ExpandedSection(section.year, section.month)
        }
    }

    /**
     * LLLL is the standalone month name, so a section starting in March 2023 is titled with that
     * name followed by 2023.
     */
    private val dateFormatterMonths = SimpleDateFormat("LLLL yyyy", localeContext.locale)

    private val dateFormatterYears = SimpleDateFormat("yyyy", localeContext.locale)

    /**
     * No replay or extra buffer: emit waits for active collectors, and a value emitted with none
     * is dropped.
     */
    private val contentMutableFlow = MutableSharedFlow<EditionsProductModelUpdate>()

    public val contentFlow: SharedFlow<EditionsProductModelUpdate> = contentMutableFlow.asSharedFlow()

    init {
        // Every signal causes a full rebuild, because no sections are passed; collection runs as
        // long as lifecycleScope.
        editionsStandalone.updateFlow.onEach {
            updateContent()
        }.launchIn(lifecycleScope)
    }

    private suspend fun createModel(editionProvider: EditionProvider): EditionsProductModel? {
        // Counts keyed by year string, then month string; both keys are parsed with toInt below.
        val dateMap = editionProvider.editionCountsAsync(productTags)
        if (dateMap.isEmpty()) {
            Log.warn { "Got an empty edition count map" }
            return null
        }

        // Reversed comparison puts later keys first, so "2024" precedes "2023".
        val sortedDateMap = TreeMap<String, Map<String, Int>>(Comparator { lhs, rhs ->
            rhs.compareTo(lhs)
        })
        sortedDateMap.putAll(dateMap)

        // Counts sections across all years, so only the first two built are opened.
        var openedSectionCount: Int = 0

        val sections: MutableList<EditionsSection> = sortedDateMap.flatMap { yearEntry ->
            val monthsMap = TreeMap<String, Int>(Comparator { lhs, rhs ->
                rhs.compareTo(lhs)
            })
            monthsMap.putAll(yearEntry.value)
            val totalEditionCount = monthsMap.values.sum()
            val monthCount = monthsMap.keys.size

            if (monthCount == 0) {
                Log.error{"Got zero month count"}
                return null
            }

            // Integer division: 40 editions over 6 months gives 6, which is above 5, so months are
            // listed; 30 over 6 gives 5, so one year section is made.
            val averageEditionCount = totalEditionCount / monthCount

            if (averageEditionCount > 5) {
                monthsMap.map { monthEntry ->
                	// NOTE openedSectionCount < 2 condition restricts opening only to first two sections
                    val section = sectionForMonth(yearEntry.key.toInt(), monthEntry.key.toInt(), editionProvider, (openedSectionCount < 2))
                    openedSectionCount+=1
                    section
                }
            } else {
            	// NOTE openedSectionCount < 2 condition restricts opening only to first two sections
                val section = sectionForYear(yearEntry.key.toInt(), editionProvider, (openedSectionCount < 2))
                openedSectionCount+=1
                listOf(section)
            }
        }.toMutableList()

        // The first section is the newest, and its editions are sorted newest first, so its head
        // is today's edition; if that section came back empty, for instance after a failed load,
        // no model is produced.
        val todaySection = sections.firstOrNull() ?: return null
        val todaySectionEditions = todaySection.editions.toMutableList()
        val todayEdition = todaySectionEditions.removeFirstOrNull() ?: return null
        // Today's edition is removed from its section so it is not shown twice.
        if (todaySectionEditions.isNotEmpty()) {
            // If there are still items in today's section, update the section with the remaining editions.
            sections[0] = todaySection.copy(editions = todaySectionEditions)
        } else if (sections.isNotEmpty()) {
            // If there are no more items in today's section, remove it from sections.
            sections.removeAt(0)
        }
        return EditionsProductModel(todayEdition, sections)
    }

    /**
     * Reads only the paginator's first page. A failure is logged and yields an empty section,
     * which looks the same as an unopened one and can be loaded again on expansion.
     */
    private suspend fun sectionForMonth(year: Int, month: Int, editionProvider: EditionProvider, open: Boolean = true) : EditionsSection {
        val (fromDate, toDate) = dateRangeForMonth(year, month)
        val editions: List<Edition> = if (open) {
            try {
                val paginator = editionProvider.editions(productTags, fromDate, toDate)
                val page = paginator.nextAsync()
                page.editions.sortedByDescending { it.date }
            } catch (e: Throwable) {
                Log.warn(e)
                emptyList()
            }
        } else {
            emptyList()
        }
        val title = dateFormatterMonths.format(fromDate)
        return EditionsSection(title, editions, year, month)
    }

    /**
     * Year counterpart of sectionForMonth; the null month marks the section as a whole year.
     */
    private suspend fun sectionForYear(year: Int, editionProvider: EditionProvider, open: Boolean = true) : EditionsSection {
        val (fromDate, toDate) = dateRangeForYear(year)
        val editions: List<Edition> = if (open) {
            try {
                val paginator = editionProvider.editions(productTags, fromDate, toDate)
                val page = paginator.nextAsync()
                page.editions.sortedByDescending { it.date }
            } catch (e: Throwable) {
                Log.warn(e)
                emptyList()
            }
        } else {
            emptyList()
        }
        val title = dateFormatterYears.format(fromDate)
        return EditionsSection(title, editions, year, null)
    }

    private suspend fun updateContent(sectionsToUpdate: List<ExpandedSection> = emptyList()) {
        updateMutex.withLock {
            // With no provider, nothing is emitted.
            val editionProvider = editionsStandalone.editions.editionProvider ?: return

            var previousModel = previousModel

            val model = if (sectionsToUpdate.isEmpty() || previousModel == null) {
                createModel(editionProvider)
            } else {
                updateModel(previousModel, sectionsToUpdate, editionProvider)
            }

            if (model != null) {
                this.previousModel = model

                // Chosen by the request rather than by which branch built the model: an expansion
                // with no previous model builds afresh yet still emits Update.
                val modelUpdate = if (sectionsToUpdate.isEmpty()) {
                    EditionsProductModelUpdate.New(model)
                } else {
                    EditionsProductModelUpdate.Update(model)
                }

                contentMutableFlow.emit(modelUpdate)
            } else {
                // Collectors get New(null), while previousModel keeps the last good model.
                this.contentMutableFlow.emit(EditionsProductModelUpdate.New(null))
            }
        }
    }

    private suspend fun updateModel(model: EditionsProductModel, sectionsToUpdate: List<ExpandedSection>, editionProvider: EditionProvider) : EditionsProductModel {
        return model.copy(
            sections = model.sections.map { section ->
                if (section.editions.isEmpty() && sectionsToUpdate.any { sectionToUpdate -> sectionToUpdate.year == section.year && (section.month == null || sectionToUpdate.month == section.month) }) {
                    if (section.month != null) {
                        sectionForMonth(section.year, section.month, editionProvider)
                    } else {
                        sectionForYear(section.year, editionProvider)
                    }
                } else {
                    section
                }
            }
        )
    }

    /**
     * Returns the Job of the launched update, which callers can join or cancel.
     */
    public fun updateWithExpandedSection(section: EditionsSection): Job = lifecycleScope.launchWithOuterScope {
        updateContent(listOf(ExpandedSection.fromEditionsSection(section)))
    }

    public fun updateWithSectionContainingEdition(id: UUID): Job = lifecycleScope.launchWithOuterScope {
        val editionProvider = editionsStandalone.editions.editionProvider ?: return@launchWithOuterScope
        val edition = editionProvider.editionAsync(id) ?: return@launchWithOuterScope
        // The default time zone decides which year and month the edition's date falls in.
        val gregorianCalendar = GregorianCalendar()
        gregorianCalendar.time = edition.date
        val year = gregorianCalendar.get(Calendar.YEAR)
        // Calendar.MONTH counts from zero, so May gives 4 + 1 = 5, the one-based month used by the
        // sections.
        val month = gregorianCalendar.get(Calendar.MONTH) + 1
        updateContent(listOf(ExpandedSection(year, month)))
    }
}
