/*
 * Adds callback-style helpers to Single and bridges it with Kotlin coroutines. The success, error
 * and always helpers each start a separate subscription and return the same Single, so chaining
 * several of them subscribes several times. coroutineSingle launches the block in the given scope
 * once per subscriber. valueOrThrow and valueResult suspend until one value or error arrives, and
 * dispose the subscription if the coroutine is cancelled.
 */
package fi.selbenix.common.rx

import android.annotation.SuppressLint
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.SingleEmitter
import fi.selbenix.rxjava.subjects.SingleSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

@SuppressLint("CheckResult")
fun <T> Single<T>.success(body: (T) -> Unit): Single<T> = apply {
    subscribe { value, _ ->
        value?.let { body(it) }
    }
}

@SuppressLint("CheckResult")
fun <T> Single<T>.error(body: (Throwable) -> Unit): Single<T> = apply {
    subscribe { _, error ->
        error?.let { body(it) }
    }
}

@SuppressLint("CheckResult")
fun <T> Single<T>.always(body: (T?, Throwable?) -> Unit): Single<T> = apply {
    subscribe { value, e -> body(value, e) }
}

fun <T> coroutineSingle(scope: CoroutineScope, block: suspend CoroutineScope.() -> T): Single<T> =
    Single.create<T> { emitter ->
        val job = scope.launch {
            try {
                // If the subscriber has already disposed, the emitter is skipped, so a late result
                // or error from block is dropped instead of delivered.
                emitter.onSuccessIfNotDisposed(block())
            } catch (throwable: Throwable) {
                emitter.onErrorIfNotDisposed(throwable)
            }
        }
        // Cancel this subscriber's own coroutine when it disposes.
        emitter.setCancellable { job.cancel() }
    }

suspend fun <T> Single<T>.valueOrThrow(): T = suspendCancellableCoroutine { continuation ->
    val disposable = this@valueOrThrow.subscribe(continuation::resume, continuation::resumeWithException)
    continuation.invokeOnCancellation { disposable.dispose() }
}

suspend fun <T> Single<T>.valueResult(): Result<T> = suspendCancellableCoroutine { continuation ->
    val disposable = this@valueResult.subscribe(
        {
            continuation.resume(Result.success(it))
        },
        {
            // An upstream error resumes as a failure value, so this function never throws for it.
            continuation.resume(Result.failure(it))
        }
    )
    continuation.invokeOnCancellation { disposable.dispose() }
}

/**
 * True once the subject has ended with either a value or an error.
 */
val <T> SingleSubject<T>.isCompleted get() = hasValue() || hasThrowable()

fun <T> SingleEmitter<T>.onSuccessIfNotDisposed(value: T) {
    if (!isDisposed) {
        onSuccess(value)
    }
}
fun <T> SingleEmitter<T>.onErrorIfNotDisposed(error: Throwable) {
    if (!isDisposed) {
        onError(error)
    }
}
