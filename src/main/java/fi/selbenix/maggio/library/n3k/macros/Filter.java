/*
 * Implements a two-argument list filter macro. The first expression must evaluate to a List, and
 * the second is evaluated once per item as a predicate. Each item is exposed to the predicate
 * through an overlay namespace on top of the caller's context. Items whose predicate yields true
 * are collected, in their original order, into a new list. Arguments arrive as unevaluated
 * expression nodes, which is what lets the predicate be re-run for every item.
 */
package fi.selbenix.maggio.library.n3k.macros;

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode;
import fi.selbenix.maggio.library.n3k.EvaluationContext;
import fi.selbenix.maggio.library.n3k.ExpressionEvaluatorKt;
import fi.selbenix.maggio.library.n3k.Macro;
import fi.selbenix.maggio.library.n3k.MapNamespace;
import fi.selbenix.maggio.library.n3k.RunError;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class Filter implements Macro {
    public static final Filter INSTANCE = new Filter();

    private Filter() {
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
        // A null first value is reported as a missing value, which is a different error from the
        // conversion failure a non-list value gets below.
        if (evaluate == null) {
            throw new RunError.MissingRequiredValue(args.get(0));
        }
        List list;
        if (evaluate instanceof List) {
            list = (List) evaluate;
        } else {
            list = null;
        }
        if (list == null) {
            throw new RunError.ParameterConversionFailure(0, evaluate, "List<*>");
        }
        // The result is a fresh list and the input list is not modified. An empty input gives an
        // empty result without evaluating the predicate at all.
        ArrayList arrayList = new ArrayList();
        for (Object element : list) {
            // The predicate sees the current item as "element"
            EvaluationContext withOverlayNamespace = context.withOverlayNamespace(new MapNamespace(MapsKt.mapOf(new Pair("element", element))));
            Object predicateResult = ExpressionEvaluatorKt.evaluate(args.get(1), withOverlayNamespace);
            Boolean bool;
            if (predicateResult instanceof Boolean) {
                bool = (Boolean) predicateResult;
            } else {
                bool = null;
            }
            // Any non-Boolean predicate result, including null, aborts the whole filter rather
            // than skipping that item.
            if (bool == null) {
                throw new RunError.ReturnValueConversionFailure(predicateResult, Reflection.getOrCreateKotlinClass(Boolean.TYPE).toString());
            }
            if (bool.booleanValue()) {
                arrayList.add(element);
            }
        }
        return arrayList;
    }
}
