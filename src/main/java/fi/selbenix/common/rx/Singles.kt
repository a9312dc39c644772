/*
 * Helpers that combine Single values: the zipToTuple overloads pass two to seven sources to
 * Single.zip and pack the results into a Pair, Triple or TupleN, all zips a list and subscribes on
 * its own, and fromClosure turns a callback-style function into a cached Single.
 */
package fi.selbenix.common.rx

import fi.selbenix.common.utils.Tuple4
import fi.selbenix.common.utils.Tuple5
import fi.selbenix.common.utils.Tuple6
import fi.selbenix.common.utils.Tuple7
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.SingleSource

object Singles {
    /**
     * Elements keep argument order, so the value of s1 is first; the larger overloads follow the
     * same pattern.
     */
    fun <T1 : Any, T2 : Any> zipToTuple(s1: Single<T1>, s2: Single<T2>): Single<Pair<T1, T2>> {
        return Single.zip(s1, s2) { t1, t2 -> t1 to t2 }
    }

    fun <T1 : Any, T2 : Any, T3 : Any> zipToTuple(s1: Single<T1>, s2: Single<T2>, s3: Single<T3>): Single<Triple<T1, T2, T3>> {
        return Single.zip(s1, s2, s3) { t1, t2, t3 -> Triple(t1, t2, t3) }
    }

    fun <T1 : Any, T2 : Any, T3 : Any, T4: Any> zipToTuple(s1: Single<T1>, s2: Single<T2>, s3: Single<T3>, s4: Single<T4>): Single<Tuple4<T1, T2, T3, T4>> {
        return Single.zip(s1, s2, s3, s4) { t1, t2, t3, t4 -> Tuple4(t1, t2, t3, t4) }
    }

    fun <T1 : Any, T2 : Any, T3 : Any, T4: Any, T5: Any> zipToTuple(s1: Single<T1>, s2: Single<T2>, s3: Single<T3>, s4: Single<T4>, s5: Single<T5>): Single<Tuple5<T1, T2, T3, T4, T5>> {
        return Single.zip(s1, s2, s3, s4, s5) { t1, t2, t3, t4, t5 -> Tuple5(t1, t2, t3, t4, t5) }
    }

    fun <T1 : Any, T2 : Any, T3 : Any, T4: Any, T5: Any, T6: Any> zipToTuple(s1: Single<T1>, s2: Single<T2>, s3: Single<T3>, s4: Single<T4>, s5: Single<T5>, s6: Single<T6>): Single<Tuple6<T1, T2, T3, T4, T5, T6>> {
        return Single.zip(s1, s2, s3, s4, s5, s6) { t1, t2, t3, t4, t5, t6 -> Tuple6(t1, t2, t3, t4, t5, t6) }
    }

    fun <T1 : Any, T2 : Any, T3 : Any, T4: Any, T5: Any, T6: Any, T7: Any> zipToTuple(s1: Single<T1>, s2: Single<T2>, s3: Single<T3>, s4: Single<T4>, s5: Single<T5>, s6: Single<T6>, s7: Single<T7>): Single<Tuple7<T1, T2, T3, T4, T5, T6, T7>> {
        return Single.zip(s1, s2, s3, s4, s5, s6, s7) { t1, t2, t3, t4, t5, t6, t7 -> Tuple7(t1, t2, t3, t4, t5, t6, t7) }
    }

    /**
     * block receives the values as an untyped array in list order; the zipped Single is subscribed
     * here and not returned, so the caller holds no handle to it.
     */
    fun all(singles: List<SingleSource<*>>, block: (Array<Any?>) -> Unit) {
        Single.zip(singles) {
            block(it)
        }.subscribe()
    }

    /**
     * closure gets two callbacks, one passing a value to onSuccess and one passing a Throwable to
     * onError; cache() is applied so later subscribers share one outcome.
     */
    fun <T : Any> fromClosure(closure: (closureInvocation: (T) -> Unit, failureHandler: (Throwable) -> Unit) -> Unit): Single<T> {
        return Single.create<T> { emitter ->
            closure({emitter.onSuccess(it)}, {emitter.onError(it)})
        }.cache()
    }
}
