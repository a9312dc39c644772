/*
 * Wraps a function that hands actions to a callback; each combinator returns a new Effect whose
 * run wraps this one's run.
 */
package fi.selbenix.common.reducerstore

import fi.selbenix.rxjava.Scheduler

class Effect<A>(val run: (callback: (A) -> Unit) -> Unit) {

    companion object {
        /**
         * Calls the callback once, at once, with the given action.
         */
        fun <A> action(a: A): Effect<A> {
            return Effect { callback -> callback(a) }
        }
    }

    // Actions mapped to null are dropped.
    fun <B> compactMap(f: (A) -> B?): Effect<B> = Effect { callback ->
        run { a ->
            val b = f(a)
            if (b != null) {
                callback(b)
            }
        }
    }

    fun <B> map(f: (A) -> B): Effect<B> = Effect { callback ->
        run { a -> callback(f(a)) }
    }

    /**
     * Each action from this effect runs the effect that f builds, and that effect's actions go to
     * the same callback.
     */
    fun <B> flatMap(f: (A) -> Effect<B>): Effect<B> = Effect { callback ->
        run { a -> f(a).run(callback) }
    }

    /**
     * Only delivery moves to the scheduler; this effect's own run still executes on the caller's
     * thread.
     */
    fun receiveOn(scheduler: Scheduler): Effect<A> = Effect { callback ->
        this.run { a ->
            scheduler.scheduleDirect { callback(a) }
        }
    }
}
