/*
 * Provides an expression function that is true when every argument is empty.
 */
package fi.selbenix.maggio.library.n3k.functions;

import fi.selbenix.maggio.library.n3k.AnyFunc;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class IsEmptyKt {
    private static final AnyFunc isEmptyFunc = args -> allEmpty(args);

    public static final AnyFunc isEmptyFunc() {
        return isEmptyFunc;
    }

    private static final Object allEmpty(List args) {
        Intrinsics.checkNotNullParameter(args, "args");
        for (Object next : args) {
            // An argument counts as empty only if it is null, a zero-length String, or an empty
            // List, Map or Set. Anything else, such as 0 or false, makes the result false at once.
            // An empty argument list gives true, since no count is enforced.
            if (next != null && ((!(next instanceof String) || ((String) next).length() != 0) && ((!(next instanceof List) || !((List) next).isEmpty()) && ((!(next instanceof Map) || !((Map) next).isEmpty()) && (!(next instanceof Set) || !((Set) next).isEmpty()))))) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }
}
