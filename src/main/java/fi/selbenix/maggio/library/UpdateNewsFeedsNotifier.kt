/*
 * Sends a feeds-updated signal to weakly held listeners, so a listener that is garbage collected
 * drops out without unregistering.
 */
package fi.selbenix.maggio.library

import java.lang.ref.WeakReference

/** Tells the news screens that listen that their feeds should be loaded again. */
object UpdateNewsFeedsNotifier {
    fun interface UpdateNewsFeedsNotifierListener {
        fun feedsUpdated()
    }

    private val listeners = mutableListOf<WeakReference<UpdateNewsFeedsNotifierListener>>()

    @Synchronized
    fun addListener(listener: UpdateNewsFeedsNotifierListener) {
        listeners.add(WeakReference(listener))
    }

    @Synchronized
    fun removeListener(listener: UpdateNewsFeedsNotifierListener) {
        // Also prunes references whose listener has already been collected.
        listeners.removeAll { it.get() == null || it.get() === listener }
    }

    fun notifyFeedsUpdated() {
        // Copies the live listeners under the lock and calls them outside it, so a callback can
        // add or remove listeners without changing the list being iterated.
        val current = synchronized(this) { listeners.mapNotNull { it.get() } }
        current.forEach { it.feedsUpdated() }
    }
}
