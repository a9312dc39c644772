package fi.selbenix.common

import android.os.Looper

/** Thread and state checks; a failed check is reported through [RAssert]. */
object Assertions {
    @JvmStatic
    fun assertMainThread() = assertTrue(Looper.myLooper() == Looper.getMainLooper())

    @JvmStatic
    fun assertNotMainThread() = assertTrue(Looper.myLooper() != Looper.getMainLooper())

    @JvmStatic
    fun assertTrue(condition: Boolean) {
        RAssert.INSTANCE.assertWithoutBlock(condition)
        if (!condition) assertionCallback?.invoke()
    }

    private var assertionCallback: (() -> Unit)? = null

    /** Called on each failed check (AppSetup reports it). */
    @JvmStatic
    fun setAssertionCallback(callback: () -> Unit) {
        assertionCallback = callback
    }
}
