/*
 * Callback-based catalog queries, with suspending wrappers that turn the single-result callbacks
 * into coroutine calls.
 */
package fi.selbenix.editions

import java.util.Date
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

interface EditionProvider {
    fun edition(id: UUID, callback: (Edition?) -> Unit)

    /** Edition counts by year ("2024") and month ("05"). */
    fun editionCounts(productTags: List<String>?, callback: (Map<String, Map<String, Int>>) -> Unit)

    /** Editions newest first; from is inclusive, until exclusive. */
    fun editions(
        productTags: List<String>?,
        startPublicationDate: Date?,
        endPublicationDate: Date?,
        limit: Int? = null
    ): Paginator
}

/**
 * suspendCoroutine resumes with the callback's value. A provider that calls back twice makes
 * resume throw IllegalStateException. One that never calls back leaves the coroutine suspended,
 * and cancelling the caller does not end the wait.
 */
suspend fun EditionProvider.editionAsync(id: UUID): Edition? =
    suspendCoroutine { continuation -> edition(id) { continuation.resume(it) } }

suspend fun EditionProvider.editionCountsAsync(productTags: List<String>?): Map<String, Map<String, Int>> =
    suspendCoroutine { continuation -> editionCounts(productTags) { continuation.resume(it) } }
