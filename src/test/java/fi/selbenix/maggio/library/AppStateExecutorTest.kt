package fi.selbenix.maggio.library

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStateExecutorTest {
    /** Work given before the launch is done waits; it runs once the state turns OK, and only then. */
    @Test
    fun heldWorkRunsOnceTheStateIsOk() {
        MaggioStandalone.state = AppState.WAITING
        var runs = 0
        AppStateExecutor().execute { runs++ }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, runs)

        MaggioStandalone.state = AppState.OK
        shadowOf(Looper.getMainLooper()).idle()
        MaggioStandalone.state = AppState.OK
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, runs)
        MaggioStandalone.state = AppState.UNINITIALIZED
    }
}
