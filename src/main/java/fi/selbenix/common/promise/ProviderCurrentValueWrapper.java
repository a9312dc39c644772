/*
 * Holds a current value in a BehaviorSubject that starts empty and is fed only through update. The
 * subject is the only state. getObservable wraps it in a new CurrentValueObservable on each call,
 * while getSingle, getValue, last and value delegate to the default implementations in
 * CurrentValueWrapper, passing this wrapper.
 */
package fi.selbenix.common.promise;

import fi.selbenix.common.rx.CurrentValueObservable;
import fi.selbenix.rxjava.Single;
import fi.selbenix.rxjava.subjects.BehaviorSubject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class ProviderCurrentValueWrapper<T> implements CurrentValueWrapper<T> {
    private final BehaviorSubject<T> subject = BehaviorSubject.create();

    @Override // fi.selbenix.common.promise.CurrentValueWrapper
    public CurrentValueObservable<T> getObservable() {
        return new CurrentValueObservable<>(this.subject);
    }

    @Override // fi.selbenix.common.promise.CurrentValueWrapper
    public Single<T> getSingle() {
        return CurrentValueWrapper.DefaultImpls.getSingle(this);
    }

    @Override // fi.selbenix.common.promise.CurrentValueWrapper
    public T getValue() {
        return CurrentValueWrapper.DefaultImpls.getValue(this);
    }

    @Override // fi.selbenix.common.promise.CurrentValueWrapper
    public void last(Function1<? super T, Unit> block) {
        CurrentValueWrapper.DefaultImpls.last(this, block);
    }

    public final void update(T value) {
        // Null is rejected before onNext, so the subject only ever receives non-null values.
        Intrinsics.checkNotNullParameter(value, "value");
        this.subject.onNext(value);
    }

    @Override // fi.selbenix.common.promise.CurrentValueWrapper
    public Object value(Continuation<? super T> continuation) {
        return CurrentValueWrapper.DefaultImpls.value(this, continuation);
    }
}
