package fi.selbenix.common.rx;

import fi.selbenix.rxjava.Observable;
import fi.selbenix.rxjava.Observer;
import fi.selbenix.rxjava.subjects.BehaviorSubject;

/**
 * This {@link Observable} provides a way to know if the provided {@link BehaviorSubject} already has a value, and if it does,
 * to get the current value immediately.
 */
public final class CurrentValueObservable<T> extends Observable<T> {
    private final BehaviorSubject<T> behaviorSubject;

    public CurrentValueObservable(BehaviorSubject<T> behaviorSubject) {
        this.behaviorSubject = behaviorSubject;
    }

    public boolean getHasValue() {
        return behaviorSubject.hasValue();
    }

    /**
     * Gets the current value, if there's one.
     * @note Guarded by {@link CurrentValueObservable#getHasValue}, this will not return null.
     */
    public T getValue() {
        // Returns null while the subject has no value, so check getHasValue first.
        return behaviorSubject.getValue();
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        // Like any BehaviorSubject subscriber, the observer gets the current value at once if
        // there is one, then later values.
        behaviorSubject.subscribe(observer);
    }
}
