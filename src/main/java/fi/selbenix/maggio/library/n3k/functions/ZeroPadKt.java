/*
 * Provides a two-argument expression function that turns an integer into decimal text, left-padded
 * with zeros to a minimum width. The shared AnyFunc checks the argument count and converts both
 * arguments with HelperTypesKt.numberAsInt. It then passes the int values to the private zeroPad
 * helper.
 */
package fi.selbenix.maggio.library.n3k.functions;

import fi.selbenix.maggio.library.n3k.AnyFunc;
import fi.selbenix.maggio.library.n3k.RunError;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class ZeroPadKt {
    private static final AnyFunc zeroPadFunc = new AnyFunc() {
        @Override
        public final Object run(List<? extends Object> args) throws RunError.BadNumberOfArguments,
                RunError.ParameterConversionFailure {
            Intrinsics.checkNotNullParameter(args, "args");
            if (args.size() != 2) {
                throw new RunError.BadNumberOfArguments(2, args.size());
            }
            Number value = HelperTypesKt.numberAsInt(args.get(0));
            // A null from the conversion means argument 0 can't be read as an integer. The error
            // reports index 0, the raw value and the Integer class name.
            if (value == null) {
                throw new RunError.ParameterConversionFailure(0, args.get(0), Reflection.getOrCreateKotlinClass(Integer.class).toString());
            }
            Number width = HelperTypesKt.numberAsInt(args.get(1));
            if (width == null) {
                throw new RunError.ParameterConversionFailure(1, args.get(1), Reflection.getOrCreateKotlinClass(Integer.class).toString());
            }
            return zeroPad(value.intValue(), width.intValue());
        }
    };

    public static final AnyFunc getZeroPadFunc() {
        return zeroPadFunc;
    }

    private static final String zeroPad(int value, int width) {
        // Widths below 1 skip formatting and return the plain decimal text, so (42, 0) gives "42".
        if (width < 1) {
            return String.valueOf(value);
        }
        // Width is a minimum, not a limit. (7, 3) gives "007", and (-5, 3) gives "-05" because the
        // sign counts toward the width. (1234, 2) stays "1234".
        return String.format("%0" + width + "d", value);
    }
}
