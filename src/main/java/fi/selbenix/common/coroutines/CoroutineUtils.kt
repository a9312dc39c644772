/*
 * Thin wrappers that hand a block to the standard coroutine builders and context switches, passing
 * it straight through with the new scope as its receiver and returning whatever the builder
 * returns.
 */
package fi.selbenix.common.coroutines

import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

fun <T> CoroutineScope.asyncWithOuterScope(block: suspend CoroutineScope.() -> T): Deferred<T> =
    async { block() }

fun CoroutineScope.launchWithOuterScope(block: suspend CoroutineScope.() -> Unit): Job =
    launch { block() }

/**
 * Blocks the calling thread until the block finishes, then returns its result.
 */
fun <T> runBlockingWithOuterScope(block: suspend CoroutineScope.() -> T) = runBlocking { block() }

/**
 * A new dispatcher is made from the executor on each call, and nothing here closes it.
 */
suspend fun <T> withExecutorContext(
    executor: Executor,
    block: suspend CoroutineScope.() -> T,
) = withContext(executor.asCoroutineDispatcher()) { block() }

suspend fun <T> withOuterScopeContext(
    context: CoroutineContext,
    block: suspend CoroutineScope.() -> T,
) = withContext(context) { block() }
