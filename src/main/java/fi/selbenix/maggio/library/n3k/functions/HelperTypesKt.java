/*
 * Adapts plain Kotlin functions into AnyFunc, the list-of-arguments form used by expression
 * functions. Each wrapper checks the argument count and converts each argument to the type the
 * wrapped function expects. Before the function is called, it throws BadNumberOfArguments or a
 * ParameterConversionFailure carrying the zero-based index, the value and the expected Kotlin
 * class. The one-argument wrappers return null for a null argument without calling the function;
 * the two-argument wrapper does not. numberAsInt is a separate helper for coercing numbers.
 */
package fi.selbenix.maggio.library.n3k.functions;

import fi.selbenix.maggio.library.n3k.AnyFunc;
import fi.selbenix.maggio.library.n3k.ExpressionEvaluatorKt;
import fi.selbenix.maggio.library.n3k.RunError;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Reflection;

public final class HelperTypesKt {
    // Reified inline function: only usable when inlined at a call site.
    public static final <In0, In1, Out> AnyFunc makeFunc2(Function2 f, Function1 convert0, Function1 convert1) {
        Intrinsics.checkNotNullParameter(f, "f");
        Intrinsics.checkNotNullParameter(convert0, "convert0");
        Intrinsics.checkNotNullParameter(convert1, "convert1");
        // Always throws when reached directly. The runtime checks live in the
        // MakeFunc2Body class.
        Intrinsics.throwUndefinedForReified();
        throw null;
    }

    // Reified inline function: only usable when inlined at a call site.
    public static final <In0, Out> AnyFunc makeFunc1(Function1 f, Function1 convert0) {
        Intrinsics.checkNotNullParameter(f, "f");
        Intrinsics.checkNotNullParameter(convert0, "convert0");
        // Like makeFunc2, this throws when reached directly; MakeFunc1Body holds the runtime
        // checks for one argument.
        Intrinsics.throwUndefinedForReified();
        throw null;
    }

    /**
     * Both arguments must convert through ExpressionEvaluatorKt.asDouble, and a null argument is
     * reported as a conversion failure, not passed through. Argument 0 is converted first, so with
     * two bad arguments the error names index 0. The count check wraps everything else, so a wrong
     * count fails before any conversion.
     */
    public static final AnyFunc wrapDoubleDoubleDoubleFunc2(final Function2 f) {
        Intrinsics.checkNotNullParameter(f, "f");
        return new AnyFunc() {
            @Override
            public final Object run(List<? extends Object> args) throws RunError.BadNumberOfArguments,
                    RunError.ParameterConversionFailure {
                Double asDouble;
                Double asDouble2;
                Intrinsics.checkNotNullParameter(args, "args");
                if (args.size() == 2) {
                    Object obj = args.get(0);
                    if (obj == null) {
                        asDouble = null;
                    } else {
                        asDouble = ExpressionEvaluatorKt.asDouble(obj);
                    }
                    if (asDouble != null) {
                        Object obj2 = args.get(1);
                        if (obj2 == null) {
                            asDouble2 = null;
                        } else {
                            asDouble2 = ExpressionEvaluatorKt.asDouble(obj2);
                        }
                        if (asDouble2 != null) {
                            return f.invoke(asDouble, Double.valueOf(asDouble2.doubleValue()));
                        }
                        throw new RunError.ParameterConversionFailure(1, args.get(1), Reflection.getOrCreateKotlinClass(Double.class).toString());
                    }
                    throw new RunError.ParameterConversionFailure(0, args.get(0), Reflection.getOrCreateKotlinClass(Double.class).toString());
                }
                throw new RunError.BadNumberOfArguments(2, args.size());
            }
        };
    }

    /**
     * A null input gives null without calling f. Any other value that asDouble cannot convert
     * fails at index 0, reported against the Double class.
     */
    public static final AnyFunc wrapDoubleDoubleFunc1(final Function1 f) {
        Intrinsics.checkNotNullParameter(f, "f");
        return new AnyFunc() {
            @Override
            public final Object run(List<? extends Object> args) throws RunError.BadNumberOfArguments,
                    RunError.ParameterConversionFailure {
                Double asDouble;
                Intrinsics.checkNotNullParameter(args, "args");
                if (args.size() != 1) {
                    throw new RunError.BadNumberOfArguments(1, args.size());
                }
                if (args.get(0) == null) {
                    return null;
                }
                Object obj = args.get(0);
                if (obj == null) {
                    asDouble = null;
                } else {
                    asDouble = ExpressionEvaluatorKt.asDouble(obj);
                }
                if (asDouble != null) {
                    return f.invoke(asDouble);
                }
                throw new RunError.ParameterConversionFailure(0, args.get(0), Reflection.getOrCreateKotlinClass(Double.class).toString());
            }
        };
    }

    /**
     * Only a boxed Integer is accepted, with no numeric conversion: a Double such as 2.0, or a
     * numeric string, fails at index 0. A null input gives null without calling f.
     */
    public static final AnyFunc wrapIntBoolFunc1(final Function1 f) {
        Intrinsics.checkNotNullParameter(f, "f");
        return new AnyFunc() {
            @Override
            public final Object run(List<? extends Object> args) throws RunError.BadNumberOfArguments,
                    RunError.ParameterConversionFailure {
                Integer num;
                Intrinsics.checkNotNullParameter(args, "args");
                if (args.size() != 1) {
                    throw new RunError.BadNumberOfArguments(1, args.size());
                }
                if (args.get(0) == null) {
                    return null;
                }
                Object obj = args.get(0);
                if (obj instanceof Integer) {
                    num = (Integer) obj;
                } else {
                    num = null;
                }
                if (num != null) {
                    return f.invoke(Integer.valueOf(num.intValue()));
                }
                throw new RunError.ParameterConversionFailure(0, args.get(0), Reflection.getOrCreateKotlinClass(Integer.class).toString());
            }
        };
    }

    /**
     * Only a String is accepted; numbers and other values are not turned into text and fail at
     * index 0. A null input gives null without calling f.
     */
    public static final AnyFunc wrapStringStringFunc1(final Function1 f) {
        Intrinsics.checkNotNullParameter(f, "f");
        return new AnyFunc() {
            @Override
            public final Object run(List<? extends Object> args) throws RunError.BadNumberOfArguments,
                    RunError.ParameterConversionFailure {
                String str;
                Intrinsics.checkNotNullParameter(args, "args");
                if (args.size() != 1) {
                    throw new RunError.BadNumberOfArguments(1, args.size());
                }
                if (args.get(0) == null) {
                    return null;
                }
                Object obj = args.get(0);
                if (obj instanceof String) {
                    str = (String) obj;
                } else {
                    str = null;
                }
                if (str != null) {
                    return f.invoke(str);
                }
                throw new RunError.ParameterConversionFailure(0, args.get(0), Reflection.getOrCreateKotlinClass(String.class).toString());
            }
        };
    }

    /**
     * Coerces a value to Int. An Integer is returned unchanged and null gives null. Anything else
     * goes through asDouble and is narrowed with a Java int cast, which drops the fraction toward
     * zero: 3.9 gives 3 and -3.9 gives -3. A value asDouble cannot convert gives null. The cast
     * also clamps doubles beyond the int range to its limits and turns NaN into 0.
     */
    public static final Integer numberAsInt(Object obj) {
        Double asDouble;
        Integer num = null;
        if (obj instanceof Integer) {
            num = (Integer) obj;
        }
        if (num == null && obj != null) {
            if ((asDouble = ExpressionEvaluatorKt.asDouble(obj)) != null) {
                return Integer.valueOf((int) asDouble.doubleValue());
            }
            return null;
        }
        return num;
    }
}
