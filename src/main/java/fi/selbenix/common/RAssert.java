/*
 * Checks conditions at run time and handles a failure in one of two ways, set by a static flag:
 * throw AssertionError, or log an error, print a stack trace through DebugUtils and, for assert_
 * and fail, run the caller's recovery block.
 */
package fi.selbenix.common;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RAssert {
    /**
     * Static and false until set, so by default failures are logged and the program goes on.
     */
    private static boolean hardAssertionsEnabled;
    public static final RAssert INSTANCE = new RAssert();

    private RAssert() {
    }

    public final void assert_(boolean z, Function0<Unit> function0) {
        if (!z) {
            if (getHardAssertionsEnabled()) {
                throw new AssertionError("Assertion failure!");
            }
            Log.error("Assertion failure!");
            DebugUtils.printStackTrace(2);
            function0.invoke();
        }
    }

    public final boolean getHardAssertionsEnabled() {
        return hardAssertionsEnabled;
    }

    public final void setHardAssertionsEnabled(boolean z) {
        hardAssertionsEnabled = z;
    }

    public final void assertWithoutBlock(boolean z) {
        if (!z) {
            if (getHardAssertionsEnabled()) {
                throw new AssertionError("Assertion failure!");
            }
            Log.error("Assertion failure!");
            DebugUtils.printStackTrace(2);
        }
    }

    /**
     * Takes no condition: every call is handled as a failure.
     */
    public final void fail(Function0<Unit> function0) {
        if (getHardAssertionsEnabled()) {
            throw new AssertionError("Assertion failure!");
        }
        Log.error("Assertion failure!");
        DebugUtils.printStackTrace(2);
        function0.invoke();
    }
}
