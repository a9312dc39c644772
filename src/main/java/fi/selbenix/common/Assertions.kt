package fi.selbenix.common

import android.os.Looper

/** Thread and state checks; a failed check is reported through [RAssert]. */
object Assertions {
    @JvmStatic
    fun assertMainThread() = assertTrue(Looper.myLooper() == Looper.getMainLooper())

    @JvmStatic
    fun assertNotMainThread() = assertTrue(Looper.myLooper() != Looper.getMainLooper())

    @JvmStatic
    fun assertTrue(condition: Boolean) = RAssert.INSTANCE.assertWithoutBlock(condition)
}
