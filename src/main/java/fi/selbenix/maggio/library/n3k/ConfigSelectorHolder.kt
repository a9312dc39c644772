/*
 * Holds the process-wide current `ConfigSelector`; `inject` replaces it.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.BehaviorSubject

object ConfigSelectorHolder {
    private val behaviorSubject: BehaviorSubject<ConfigSelector> = BehaviorSubject.create()
    val currentValueObservable: CurrentValueObservable<ConfigSelector> = CurrentValueObservable(behaviorSubject)
    /**
     * `switchMap` follows only the latest injected selector and drops the previous one's
     * selections, emitting nothing before the first `inject`.
     */
    val specObservable: Observable<ConfigSelector.Selection> = currentValueObservable
        .switchMap { configSelector -> configSelector }

    fun inject(configSelector: ConfigSelector) {
        behaviorSubject.onNext(configSelector)
    }
}
