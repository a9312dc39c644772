/*
 * Each emission of the editions standalone's update flow starts a pass with three parts. The pass
 * gets the main products' newest edition, then the additional products published on that edition's
 * calendar day, then the newest edition of each secondary product, and emits all three as one
 * LatestEditionsContent. Every query goes through one helper that sorts newest first and returns
 * an empty list on any error, so a failing product only empties its own part.
 */
package fi.selbenix.maggio.library.ui.editions.latesteditions

import fi.selbenix.common.Log
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionProvider
import fi.selbenix.editions.nextAsync
import fi.selbenix.maggio.library.editions.EditionsStandalone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.util.Calendar
import java.util.TimeZone

/**
 * Loads the latest editions of a LatestEditionsFragmentConfig each time the catalog updates.
 */
internal class LatestEditionsFragmentContentProvider(
    private val config: LatestEditionsFragmentConfig,
    private val editionsStandalone: EditionsStandalone,
    scope: CoroutineScope,
) {
    /**
     * replay = 1 lets a collector that subscribes late get the last page at once; nothing is
     * emitted before the first pass ends.
     */
    private val contentMutableFlow = MutableSharedFlow<LatestEditionsContent>(replay = 1)

    val contentFlow: SharedFlow<LatestEditionsContent> = contentMutableFlow.asSharedFlow()

    init {
        // The pass runs inside this collector, so passes run one after another, for as long as
        // scope lives.
        editionsStandalone.updateFlow.onEach { updateContent() }.launchIn(scope)
    }

    private suspend fun updateContent() {
        // With no edition provider the pass ends without emitting, and the previous content stays
        // in the flow.
        val editionProvider = editionsStandalone.editions.editionProvider ?: return
        val main = latest(editionProvider, config.mainProductTags, 1)
        // The list is empty when no main edition came back or when the additional tags are null or
        // empty.
        val secondaryDateOnly = main.firstOrNull()?.let { mainEdition ->
            config.publishDateAdditionalSecondaryProductTags?.takeIf { it.isNotEmpty() }?.let { tags ->
                publishedOnDateOf(editionProvider, tags, mainEdition)
            }
        } ?: emptyList()
        // The newest edition of each secondary product, in the config's order.
        val secondary = config.secondaryProductTags.orEmpty().flatMap { tag -> latest(editionProvider, listOf(tag), 1) }
        contentMutableFlow.emit(LatestEditionsContent(main, secondaryDateOnly, secondary))
    }

    private suspend fun latest(editionProvider: EditionProvider, tags: List<String>, limit: Int): List<Edition> =
        editions(editionProvider, tags, null, null, limit)

    private suspend fun publishedOnDateOf(editionProvider: EditionProvider, tags: List<String>, edition: Edition): List<Edition> {
        // For an edition at 15:30 in the zone, the range runs from 00:00:00.000 to 23:59:59.999 of
        // that day, with both ends passed as from and to.
        val zone = config.publishDateTimezone?.let { TimeZone.getTimeZone(it) } ?: TimeZone.getDefault()
        val calendar = Calendar.getInstance(zone)
        calendar.time = edition.date
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val start = calendar.time
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        calendar.add(Calendar.MILLISECOND, -1)
        return editions(editionProvider, tags, start, calendar.time, null)
    }

    private suspend fun editions(
        editionProvider: EditionProvider,
        tags: List<String>,
        from: java.util.Date?,
        to: java.util.Date?,
        limit: Int?,
    ): List<Edition> = try {
        // The limit goes to the provider, and the result is sorted by date here, newest first.
        editionProvider.editions(tags, from, to, limit).nextAsync().editions.sortedByDescending { it.date }
    } catch (e: Throwable) {
        Log.warn(e)
        emptyList()
    }
}
