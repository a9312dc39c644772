/*
 * Implements a three-argument conditional macro. The first expression is evaluated as the
 * condition and must produce a Boolean. Then exactly one of the other two expressions is evaluated
 * in the same context and its value returned. Because arguments arrive unevaluated, the branch not
 * taken is never evaluated.
 */
package fi.selbenix.maggio.library.n3k.macros;

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode;
import fi.selbenix.maggio.library.n3k.EvaluationContext;
import fi.selbenix.maggio.library.n3k.ExpressionEvaluatorKt;
import fi.selbenix.maggio.library.n3k.Macro;
import fi.selbenix.maggio.library.n3k.RunError;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class If implements Macro {
    public static final If INSTANCE = new If();

    private If() {
    }

    @Override
    public Object run(List<? extends ExpressionTreeNode> args, EvaluationContext context)
            throws RunError.BadNumberOfArguments, RunError.MissingRequiredValue, RunError.ParameterConversionFailure {
        Intrinsics.checkNotNullParameter(args, "args");
        Intrinsics.checkNotNullParameter(context, "context");
        if (args.size() != 3) {
            throw new RunError.BadNumberOfArguments(3, args.size());
        }
        Object evaluate = ExpressionEvaluatorKt.evaluate(args.get(0), context);
        // A null condition is a missing value. A non-Boolean condition, such as the string "true",
        // fails conversion at index 0 instead of being coerced.
        if (evaluate == null) {
            throw new RunError.MissingRequiredValue(args.get(0));
        }
        Boolean bool;
        if (evaluate instanceof Boolean) {
            bool = (Boolean) evaluate;
        } else {
            bool = null;
        }
        if (bool == null) {
            throw new RunError.ParameterConversionFailure(0, evaluate, Reflection.getOrCreateKotlinClass(Boolean.TYPE).toString());
        }
        // The chosen branch's value is returned as-is, so it may be null.
        return ExpressionEvaluatorKt.evaluate(bool.booleanValue() ? args.get(1) : args.get(2), context);
    }
}
