/*
 * Provides an expression function that returns true only when every argument is null. Any non-null
 * argument gives false, and an empty argument list gives true, since no argument count is
 * enforced.
 */
package fi.selbenix.maggio.library.n3k.functions;

import fi.selbenix.maggio.library.n3k.AnyFunc;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class IsNilKt {
    private static final AnyFunc isNilFunc = args -> allNil(args);

    public static final AnyFunc isNilFunc() {
        return isNilFunc;
    }

    private static final Object allNil(List args) {
        Intrinsics.checkNotNullParameter(args, "args");
        for (Object next : args) {
            if (next != null) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }
}
