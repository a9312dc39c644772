/*
 * Implements a two-argument expression function. Each argument goes through its own converter,
 * convert0 and then convert1, and both results are handed to f in that order. There is no null
 * pass-through, so a null argument reaches its converter. A null conversion result for either
 * argument stops the call before f runs.
 */
package fi.selbenix.maggio.library.n3k.functions;

import fi.selbenix.maggio.library.n3k.AnyFunc;
import fi.selbenix.maggio.library.n3k.RunError;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class MakeFunc2Body implements AnyFunc {
    final Function1 $convert0;
    final Function1 $convert1;
    final Function2 $f;

    public MakeFunc2Body(Function1 convert0, Function1 convert1, Function2 f) {
        this.$convert0 = convert0;
        this.$convert1 = convert1;
        this.$f = f;
    }

    @Override
    public final Object run(List<? extends Object> args) {
        try {
            Intrinsics.checkNotNullParameter(args, "args");
            if (args.size() != 2) {
                int size = args.size();
                throw new RunError.BadNumberOfArguments(2, size);
            }
            Object converted = this.$convert0.invoke(args.get(0));
            if (converted == null) {
                args.get(0);
                Intrinsics.throwUndefinedForReified();
                throw null;
            }
            Object converted2 = this.$convert1.invoke(args.get(1));
            if (converted2 == null) {
                args.get(1);
                Intrinsics.throwUndefinedForReified();
                throw null;
            }
            return this.$f.invoke(converted, converted2);
        } catch (Throwable thrown) {
            // Declaring RuntimeException as the return type lets the call be written after throw,
            // so the compiler sees the catch block end. The original throwable, checked or not,
            // propagates unwrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
