/*
 * Adapts Kotlin lambdas to the Consumer and Action callbacks that Observable, Flowable, Single,
 * Maybe and Completable subscribe with, and returns the resulting Disposable. Omitted handlers
 * default to the shared stub lambdas below. The private converters detect those stubs by identity
 * (===) and swap in the library's empty consumer or action, or a logging consumer for errors. A
 * caller's own empty lambda is never identical to a stub, so it is wrapped like any other handler.
 */
package fi.selbenix.common.rx

import fi.selbenix.common.Log
import fi.selbenix.rxjava.Completable
import fi.selbenix.rxjava.Flowable
import fi.selbenix.rxjava.Maybe
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.annotations.BackpressureKind
import fi.selbenix.rxjava.annotations.BackpressureSupport
import fi.selbenix.rxjava.annotations.CheckReturnValue
import fi.selbenix.rxjava.annotations.SchedulerSupport
import fi.selbenix.rxjava.disposables.Disposable
import fi.selbenix.rxjava.functions.Action
import fi.selbenix.rxjava.functions.Consumer
import fi.selbenix.rxjava.internal.functions.Functions

/**
 * Typed as (Any) -> Unit so that one instance can serve as the default for every T, which the T:
 * Any bound allows.
 */
private val onNextStub: (Any) -> Unit = { }

private val onErrorStub: (Throwable) -> Unit = { }

private val onCompleteStub: () -> Unit = { }

@CheckReturnValue
@SchedulerSupport("none")
fun <T: Any> Observable<T>.subscribeBy(
    onError: (Throwable) -> Unit = onErrorStub,
    onComplete: () -> Unit = onCompleteStub,
    onNext: (T) -> Unit = onNextStub
): Disposable {
    // Each handler is converted separately, so any mix of supplied and defaulted handlers works.
    return this.subscribe(onNext.asConsumer(), onError.asOnErrorConsumer(), onComplete.asOnCompleteAction())
}

@BackpressureSupport(BackpressureKind.UNBOUNDED_IN)
@CheckReturnValue
@SchedulerSupport("none")
fun <T: Any> Flowable<T>.subscribeBy(
    onError: (Throwable) -> Unit = onErrorStub,
    onComplete: () -> Unit = onCompleteStub,
    onNext: (T) -> Unit = onNextStub
): Disposable {
    return this.subscribe(onNext.asConsumer(), onError.asOnErrorConsumer(), onComplete.asOnCompleteAction())
}

@SchedulerSupport("none")
fun <T: Any> Single<T>.subscribeBy(
    onError: (Throwable) -> Unit = onErrorStub,
    onSuccess: (T) -> Unit = onNextStub
): Disposable {
    // Single has no completion signal, so only success and error handlers are passed.
    return this.subscribe(onSuccess.asConsumer(), onError.asOnErrorConsumer())
}

@CheckReturnValue
@SchedulerSupport("none")
fun <T: Any> Maybe<T>.subscribeBy(
    onError: (Throwable) -> Unit = onErrorStub,
    onComplete: () -> Unit = onCompleteStub,
    onSuccess: (T) -> Unit = onNextStub
): Disposable {
    return this.subscribe(onSuccess.asConsumer(), onError.asOnErrorConsumer(), onComplete.asOnCompleteAction())
}

@CheckReturnValue
@SchedulerSupport("none")
fun Completable.subscribeBy(
    onError: (Throwable) -> Unit = onErrorStub,
    onComplete: () -> Unit = onCompleteStub
): Disposable {
    // The identity checks pick the subscribe overload. For example, supplying only onComplete
    // takes the second branch, while supplying only onError takes the last branch, where the
    // default onComplete becomes the empty action.
    return when {
        onError === onErrorStub && onComplete === onCompleteStub -> this.subscribe() // Empty stubs
        onError === onErrorStub -> this.subscribe(Action { onComplete() }) // Provided Action
        else -> this.subscribe(onComplete.asOnCompleteAction(), Consumer { onError(it) }) // Provided Action and Consumer
    }
}

// The stubs map to RxJava's shared no-op instances instead of being wrapped.
private fun <T> ((T) -> Unit).asConsumer(): Consumer<T> {
    return if (this === onNextStub) Functions.emptyConsumer<T>() else Consumer { this.invoke(it) }
}

private fun (() -> Unit).asOnCompleteAction(): Action {
    return if (this === onCompleteStub) Functions.EMPTY_ACTION else Action { this.invoke() }
}

/**
 * One shared instance, reused by every subscription that gives no error handler.
 */
private val loggingErrorConsumer = Consumer<Throwable> { Log.warn(it) }

// Errors without a handler are logged.
private fun ((Throwable) -> Unit).asOnErrorConsumer(): Consumer<Throwable> {
    return if (this === onErrorStub) loggingErrorConsumer else Consumer { this.invoke(it) }
}

@CheckReturnValue
@SchedulerSupport("none")
fun <T: Any> Observable<T>.subscribeNext(onNext: (T) -> Unit): Disposable {
    // Same as subscribeBy with only onNext, so errors are logged and completion is ignored.
    return this.subscribe(onNext.asConsumer(), onErrorStub.asOnErrorConsumer(), onCompleteStub.asOnCompleteAction())
}

@CheckReturnValue
@SchedulerSupport("none")
fun <T: Any> Single<T>.subscribeSuccess(onSuccess: (T) -> Unit): Disposable {
    // Errors are logged, because no error handler is taken.
    return this.subscribe(onSuccess.asConsumer(), onErrorStub.asOnErrorConsumer())
}
