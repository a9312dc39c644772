/*
 * Implements a two-argument optional-mapping macro. The first expression is evaluated, and if it
 * is null the result is null without evaluating the second. Otherwise the second expression is
 * evaluated with that value bound to "optValue" in an overlay namespace over the caller's context.
 */
package fi.selbenix.maggio.library.n3k.macros;

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode;
import fi.selbenix.maggio.library.n3k.EvaluationContext;
import fi.selbenix.maggio.library.n3k.ExpressionEvaluatorKt;
import fi.selbenix.maggio.library.n3k.Macro;
import fi.selbenix.maggio.library.n3k.MapNamespace;
import fi.selbenix.maggio.library.n3k.RunError;

import java.util.List;

import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class OptMap implements Macro {
    public static final OptMap INSTANCE = new OptMap();

    private OptMap() {
    }

    @Override
    public Object run(List<? extends ExpressionTreeNode> args, EvaluationContext context)
            throws RunError.BadNumberOfArguments {
        Intrinsics.checkNotNullParameter(args, "args");
        Intrinsics.checkNotNullParameter(context, "context");
        // Unlike the other macros, a null first value is not an error here. The arity check is the
        // only failure this method raises itself.
        if (args.size() == 2) {
            Object evaluate = ExpressionEvaluatorKt.evaluate(args.get(0), context);
            if (evaluate == null) {
                return null;
            }
            return ExpressionEvaluatorKt.evaluate(args.get(1), context.withOverlayNamespace(new MapNamespace(MapsKt.mapOf(new Pair("optValue", evaluate)))));
        }
        throw new RunError.BadNumberOfArguments(2, args.size());
    }
}
