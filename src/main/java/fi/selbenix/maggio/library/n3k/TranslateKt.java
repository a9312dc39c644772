/*
 * Builds expression functions that turn an absolute x or y coordinate into one relative to a base
 * point by subtracting the base's coordinate. Each returned AnyFunc takes exactly one argument and
 * passes null through as null. It accepts any value that ExpressionEvaluatorKt.asDouble can turn
 * into a number.
 */
package fi.selbenix.maggio.library.n3k;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class TranslateKt {
    public static final AnyFunc makeTranslateX(final LayoutPoint base) {
        Intrinsics.checkNotNullParameter(base, "base");
        return new AnyFunc() {
            @Override // fi.selbenix.maggio.library.n3k.AnyFunc
            public Object run(List<? extends Object> args) throws RunError.BadNumberOfArguments, RunError.ParameterConversionFailure {
                Intrinsics.checkNotNullParameter(args, "args");
                // The argument count is checked first, so a wrong count throws
                // BadNumberOfArguments even when the first argument is null.
                if (args.size() != 1) {
                    throw new RunError.BadNumberOfArguments(1, args.size());
                } else if (args.get(0) == null) {
                    return null;
                } else {
                    Object obj = args.get(0);
                    Number asDouble = obj != null ? ExpressionEvaluatorKt.asDouble(obj) : null;
                    if (asDouble != null) {
                        // Example: with base x 20, an argument of 50 gives 30.0 and an argument of
                        // 5 gives -15.0; the result is boxed as a Double.
                        return Double.valueOf(asDouble.doubleValue() - base.getX());
                    }
                    // A value asDouble cannot convert fails with argument position 0, the value
                    // itself and the expected type name.
                    throw new RunError.ParameterConversionFailure(0, args.get(0), Reflection.getOrCreateKotlinClass(Double.class).toString());
                }
            }
        };
    }

    /**
     * Follows the same rules as makeTranslateX, but subtracts the base's y.
     */
    public static final AnyFunc makeTranslateY(final LayoutPoint base) {
        Intrinsics.checkNotNullParameter(base, "base");
        return new AnyFunc() {
            @Override // fi.selbenix.maggio.library.n3k.AnyFunc
            public Object run(List<? extends Object> args) throws RunError.BadNumberOfArguments, RunError.ParameterConversionFailure {
                Intrinsics.checkNotNullParameter(args, "args");
                if (args.size() != 1) {
                    throw new RunError.BadNumberOfArguments(1, args.size());
                } else if (args.get(0) == null) {
                    return null;
                } else {
                    Object obj = args.get(0);
                    Number asDouble = obj != null ? ExpressionEvaluatorKt.asDouble(obj) : null;
                    if (asDouble != null) {
                        return Double.valueOf(asDouble.doubleValue() - base.getY());
                    }
                    throw new RunError.ParameterConversionFailure(0, args.get(0), Reflection.getOrCreateKotlinClass(Double.class).toString());
                }
            }
        };
    }
}
