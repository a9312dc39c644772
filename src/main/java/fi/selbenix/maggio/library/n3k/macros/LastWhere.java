/*
 * Implements a two-argument macro that returns the last list element satisfying a predicate, or
 * null when none does. The first expression must evaluate to a List, and every item must convert
 * to an evaluation namespace through ExpressionEvaluatorKt.asNamespace. That conversion runs over
 * the whole list before any predicate is evaluated. The converted namespaces are then walked from
 * the end, each exposed to the predicate as "element" in an overlay over the caller's context. The
 * first one yielding true is returned.
 */
package fi.selbenix.maggio.library.n3k.macros;

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode;
import fi.selbenix.maggio.library.n3k.EvaluationContext;
import fi.selbenix.maggio.library.n3k.EvaluationNamespace;
import fi.selbenix.maggio.library.n3k.ExpressionEvaluatorKt;
import fi.selbenix.maggio.library.n3k.Macro;
import fi.selbenix.maggio.library.n3k.MapNamespace;
import fi.selbenix.maggio.library.n3k.RunError;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;

public final class LastWhere implements Macro {
    public static final LastWhere INSTANCE = new LastWhere();

    private LastWhere() {
    }

    @Override
    public Object run(List<? extends ExpressionTreeNode> args, EvaluationContext context)
            throws RunError.BadNumberOfArguments, RunError.MissingRequiredValue, RunError.ParameterConversionFailure,
            RunError.ReturnValueConversionFailure {
        Intrinsics.checkNotNullParameter(args, "args");
        Intrinsics.checkNotNullParameter(context, "context");
        if (args.size() != 2) {
            throw new RunError.BadNumberOfArguments(2, args.size());
        }
        Object evaluate = ExpressionEvaluatorKt.evaluate(args.get(0), context);
        if (evaluate == null) {
            throw new RunError.MissingRequiredValue(args.get(0));
        }
        Iterable list;
        if (evaluate instanceof List) {
            list = (List) evaluate;
        } else {
            list = null;
        }
        if (list == null) {
            throw new RunError.ParameterConversionFailure(0, evaluate, "List<*>");
        }
        // Presized to the list's size, since it holds exactly one namespace per item.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (Object item : list) {
            // A null item, or one that asNamespace can't convert, fails the whole call at index 0,
            // even when another item would match. For example, [a, null, b] never evaluates the
            // predicate.
            if (item != null) {
                EvaluationNamespace asNamespace = ExpressionEvaluatorKt.asNamespace(item);
                if (asNamespace != null) {
                    arrayList.add(asNamespace);
                    continue;
                }
            }
            throw new RunError.ParameterConversionFailure(0, evaluate, "List<EvaluationNamespace>");
        }
        // Search from the end so the last matching element wins
        for (EvaluationNamespace evaluationNamespace : (List<EvaluationNamespace>) CollectionsKt.reversed(arrayList)) {
            EvaluationContext withOverlayNamespace = context.withOverlayNamespace(new MapNamespace(MapsKt.mapOf(new Pair("element", evaluationNamespace))));
            Object predicateResult = ExpressionEvaluatorKt.evaluate(args.get(1), withOverlayNamespace);
            Boolean bool;
            if (predicateResult instanceof Boolean) {
                bool = (Boolean) predicateResult;
            } else {
                bool = null;
            }
            // A non-Boolean result stops the search with an error. Items already passed over,
            // which returned false, don't change that.
            if (bool == null) {
                throw new RunError.ReturnValueConversionFailure(predicateResult, Reflection.getOrCreateKotlinClass(Boolean.TYPE).toString());
            } else if (bool.booleanValue()) {
                // The value returned is the converted namespace, not the original list item.
                return evaluationNamespace;
            }
        }
        // Also reached for an empty list.
        return null;
    }
}
