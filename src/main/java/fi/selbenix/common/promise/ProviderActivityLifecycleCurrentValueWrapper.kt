/*
 * Holds the latest value tied to one ComponentActivity and hides it while that activity is
 * stopped. update pushes the value into a BehaviorSubject and moves the lifecycle observer onto
 * the given activity. onStop and onStart of that activity toggle isActivityStopped, which value
 * and single check. onDestroy of that activity completes the subject and swaps in a fresh one, so
 * nothing is seen again until the next update.
 */
package fi.selbenix.common.promise

import android.app.Activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.BehaviorSubject

class ProviderActivityLifecycleCurrentValueWrapper<T : Any> : CurrentValueWrapper<T> {

    /**
     * A var because reset replaces it, and observable wraps whichever subject is current at call
     * time.
     */
    private var subject: BehaviorSubject<T> = BehaviorSubject.create()

    private var activity: Activity? = null
    private var lifecycleObserver: LifecycleObserver? = null
    private var isActivityStopped: Boolean = false

    override val value: T?
        get() {
            val value = super.value
            return if (isActivityStopped) {
                null
            } else {
                value
            }
        }

    override val observable: CurrentValueObservable<T>
        get() {
            return CurrentValueObservable(subject)
        }

    override val single: Single<T>
        get() {
            // The stopped check runs when the value reaches the map, not at subscription, so a
            // value delivered while stopped becomes an error.
            return super.single
                .map { value -> if (isActivityStopped) throw Exception("Activity is not available") else value }
        }

    override suspend fun value(): T =
        super.value()

    override fun last(block: (T) -> Unit) =
        super.last(block)

    fun update(activity: ComponentActivity, value: T) {
        this.activity = activity
        subject.onNext(value)
        // Only one observer is kept, so lifecycle events reach this wrapper through the latest
        // observer alone.
        lifecycleObserver?.run { activity.lifecycle.removeObserver(this) }
        observer().also { observer ->
            activity.lifecycle.addObserver(observer)
            lifecycleObserver = observer
        }
    }

    private fun observer() =
        object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                // Events from any owner other than the activity passed to the last update are
                // ignored.
                if (owner == activity) {
                    isActivityStopped = false
                }
            }

            override fun onStop(owner: LifecycleOwner) {
                if (owner == activity) {
                    isActivityStopped = true
                }
            }

            override fun onDestroy(owner: LifecycleOwner) {
                // The observer unregisters itself from every owner that is destroyed, whether or
                // not it is the current activity.
                owner.lifecycle.removeObserver(this)
                if (owner == activity) {
                    reset()
                }
            }
        }

    private fun reset() {
        subject.onComplete()
        subject = BehaviorSubject.create()
        isActivityStopped = false
        activity = null
    }
}
