/*
 * Null guards. Each allLet calls its block only when every argument is non-null and otherwise
 * returns null without calling it. Each allLetTuple packs two, three or four non-null values into
 * a Pair, Triple or Tuple4, or returns null.
 */
package fi.selbenix.common.utils;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Triple;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

public final class LetsKt {
    public static final <T1, T2, R> R allLet(T1 t1, T2 t2, Function2<? super T1, ? super T2, ? extends R> block) {
        Intrinsics.checkNotNullParameter(block, "block");
        // Example: allLet("a", null, block) returns null and block is never invoked.
        if (t1 == null || t2 == null) {
            return null;
        }
        // The block may itself return null, so a null result does not prove that an argument was
        // null.
        return block.invoke(t1, t2);
    }

    public static final <T1, T2, T3, R> R allLet(T1 t1, T2 t2, T3 t3, Function3<? super T1, ? super T2, ? super T3, ? extends R> block) {
        Intrinsics.checkNotNullParameter(block, "block");
        if (t1 == null || t2 == null || t3 == null) {
            return null;
        }
        return block.invoke(t1, t2, t3);
    }

    public static final <T1, T2, T3, T4, R> R allLet(T1 t1, T2 t2, T3 t3, T4 t4, Function4<? super T1, ? super T2, ? super T3, ? super T4, ? extends R> block) {
        Intrinsics.checkNotNullParameter(block, "block");
        if (t1 == null || t2 == null || t3 == null || t4 == null) {
            return null;
        }
        return block.invoke(t1, t2, t3, t4);
    }

    /**
     * Four values go into Tuple4, used here where Pair and Triple stop at three.
     */
    public static final <T1, T2, T3, T4> Tuple4<T1, T2, T3, T4> allLetTuple(T1 t1, T2 t2, T3 t3, T4 t4) {
        if (t1 == null || t2 == null || t3 == null || t4 == null) {
            return null;
        }
        return new Tuple4<>(t1, t2, t3, t4);
    }

    public static final <T1, T2> Pair<T1, T2> allLetTuple(T1 t1, T2 t2) {
        if (t1 == null || t2 == null) {
            return null;
        }
        return new Pair<>(t1, t2);
    }

    public static final <T1, T2, T3> Triple<T1, T2, T3> allLetTuple(T1 t1, T2 t2, T3 t3) {
        if (t1 == null || t2 == null || t3 == null) {
            return null;
        }
        return new Triple<>(t1, t2, t3);
    }
}
