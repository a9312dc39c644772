package fi.selbenix.editions

import kotlin.coroutines.suspendCoroutine

/** Hands out the pages of a query one after another. */
interface Paginator {
    fun next(callback: (Result<Page>) -> Unit)
}

suspend fun Paginator.nextAsync(): Page =
    suspendCoroutine { continuation -> next { continuation.resumeWith(it) } }
