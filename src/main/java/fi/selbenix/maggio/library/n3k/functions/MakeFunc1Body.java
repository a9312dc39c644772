/*
 * Implements a one-argument expression function from a converter and a function: the argument is
 * converted with convert0 and the converted value is handed to f. A null argument gives null
 * without calling either, and a null conversion result stops the call before f runs.
 */
package fi.selbenix.maggio.library.n3k.functions;

import fi.selbenix.maggio.library.n3k.AnyFunc;
import fi.selbenix.maggio.library.n3k.RunError;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public final class MakeFunc1Body implements AnyFunc {
    final Function1 $convert0;
    final Function1 $f;

    public MakeFunc1Body(Function1 convert0, Function1 f) {
        this.$convert0 = convert0;
        this.$f = f;
    }

    @Override
    public final Object run(List<? extends Object> args) {
        try {
            Intrinsics.checkNotNullParameter(args, "args");
            if (args.size() != 1) {
                int size = args.size();
                throw new RunError.BadNumberOfArguments(1, size);
            }
            if (args.get(0) == null) {
                return null;
            }
            Object converted = this.$convert0.invoke(args.get(0));
            if (converted == null) {
                args.get(0);
                Intrinsics.throwUndefinedForReified();
                throw null;
            }
            return this.$f.invoke(converted);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
