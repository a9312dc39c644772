/*
 * Marks work as cancelled at most once and runs the registered callback only on that first cancel;
 * tokens compare equal by a random number drawn at construction.
 */
package fi.selbenix.maggio.library.news

import kotlin.random.Random

class CancelToken(private val randomValue: Int = Random.nextInt()) {
    var isCancelled = false
        private set

    private var whenCancelled: (() -> Unit)? = null

    fun cancel() {
        if (isCancelled) return

        isCancelled = true
        whenCancelled?.invoke()
        whenCancelled = null
    }

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        javaClass != other?.javaClass -> false
        else -> randomValue == (other as CancelToken).randomValue
    }

    override fun hashCode(): Int = randomValue

    /**
     * Replaces any earlier callback; one registered after cancel never runs.
     */
    fun whenCancelled(completion: () -> Unit) {
        whenCancelled = completion
    }
}
