/*
 * Provides an expression function that looks up a named value in a namespace. The first argument
 * is turned into an EvaluationNamespace by ExpressionEvaluatorKt.asNamespace, and the second must
 * already be a String key. The single instance is built once and returned by the getter.
 */
package fi.selbenix.maggio.library.n3k.functions;

import fi.selbenix.maggio.library.n3k.AnyFunc;
import fi.selbenix.maggio.library.n3k.EvaluationNamespace;
import fi.selbenix.maggio.library.n3k.ExpressionEvaluatorKt;
import fi.selbenix.maggio.library.n3k.RunError;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class GetAttrKt {
    private static final AnyFunc getAttrFunc = new AnyFunc() {
        @Override
        public final Object run(List<? extends Object> args) throws RunError.BadNumberOfArguments,
                RunError.ParameterConversionFailure {
            Intrinsics.checkNotNullParameter(args, "args");
            if (args.size() != 2) {
                throw new RunError.BadNumberOfArguments(2, args.size());
            }
            Object first = args.get(0);
            EvaluationNamespace asNamespace;
            // A null first argument skips conversion and fails at index 0; there is no null
            // pass-through here.
            if (first != null) {
                asNamespace = ExpressionEvaluatorKt.asNamespace(first);
            } else {
                asNamespace = null;
            }
            if (asNamespace != null) {
                Object second = args.get(1);
                String key = null;
                // Only a real String is accepted as the key. A number or any other value is not
                // converted and fails at index 1, and only after argument 0 has succeeded.
                if (second instanceof String) {
                    key = (String) second;
                }
                if (key != null) {
                    return asNamespace.get(key);
                }
                throw new RunError.ParameterConversionFailure(1, args.get(1), Reflection.getOrCreateKotlinClass(String.class).toString());
            }
            throw new RunError.ParameterConversionFailure(0, args.get(0), Reflection.getOrCreateKotlinClass(EvaluationNamespace.class).toString());
        }
    };

    public static final AnyFunc getGetAttrFunc() {
        return getAttrFunc;
    }
}
