/*
 * Builds named values by evaluating binding expressions against an EvaluationContext and keeps
 * them in the BindingsEvaluationContext each instance holds. Conditional groups are filtered by
 * their conditionals and flattened in order. Their expressions are then evaluated one by one, and
 * each result is visible to the next. The try factories fall back to an instance with no names
 * when any step throws. The run method lets a caller work in a namespace that also sees these
 * values, and it keeps whatever the caller wrote.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ConditionalBindings
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.LayoutSpecification

class Bindings(
    private val context: BindingsEvaluationContext
) {
    val values: Map<String, Any?>
        get() = context.splitNamespace.allLocalValues

    /**
     * Combines namespace with these bindings' values and gives function a split namespace that
     * starts with an empty local map. After function returns, every local value it stored is
     * copied back into namespace, and function's result is returned.
     */
    fun <T> run(namespace: SplitNamespace, function: (SplitNamespace) -> T): T {
        val overlaidNamespace = BindingsNamespace(namespace, MapNamespace(values))
        val splitNamespace = SplitNamespace(overlaidNamespace, emptyMap())
        val value = function(splitNamespace)
        namespace.putAll(splitNamespace.allLocalValues)
        return value
    }

    companion object {
        fun makeWithConditionalBindings(conditionalBindings: List<ConditionalBindings>, evaluationContext: EvaluationContext): Bindings {
            val prunedBindings: MutableList<ConditionalBindings> = ArrayList()
            // Prune out bindings whose conditional evaluates to false.
            for (bindings in conditionalBindings) {
                val conditional = bindings.conditional
                if (evaluateConditional(conditional, evaluationContext)) {
                    prunedBindings.add(bindings)
                }
            }
            // Then use makeWithSpecBindings to evaluate them
            val specBindings: MutableList<Map<String, ExpressionTreeNode>> = ArrayList()
            for (prunedBinding in prunedBindings) {
                // Group order is kept, so a map from a later group can read values from earlier
                // groups and, for a repeated name, overwrite them.
                specBindings.addAll(prunedBinding.content)
            }
            return makeWithSpecBidings(specBindings, evaluationContext)
        }

        fun makeWithSpecBidings(specBindings: List<Map<String, ExpressionTreeNode>>, evaluationContext: EvaluationContext): Bindings {
            val result: MutableMap<String, Any?> = LinkedHashMap()
            var context = BindingsEvaluationContext.makeWithOverlayNames(evaluationContext, result)
            for (bindingMap in specBindings) {
                for ((k, expression) in bindingMap) {
                    val value = evaluate(expression, context)
                    result[k] = value
                    // The context is rebuilt after every assignment so the next expression is
                    // evaluated with all names bound so far. For example, [{a: 1}, {b: a plus 1}]
                    // gives a = 1 and then b = 2. A name repeated later is overwritten but keeps
                    // its first position in the LinkedHashMap.
                    context = BindingsEvaluationContext.makeWithOverlayNames(evaluationContext, result)
                }
            }
            return Bindings(context)
        }

        /**
         * Tries to make bindings from a conditional bindings list. If this fails, a fallback result will be used.
         */
        fun tryWithConditionalBindings(conditionalBindings: List<ConditionalBindings>, log: StylingLog, evaluationContext: EvaluationContext): Bindings {
            return try {
                makeWithConditionalBindings(conditionalBindings, evaluationContext)
            } catch (e: Exception) {
                log.warn("Failed to add conditional bindings", e)
                // Use an empty bindings object.
                val bindingsEvaluationContext = BindingsEvaluationContext.makeWithOnlyNames(evaluationContext, emptyMap())
                Bindings(bindingsEvaluationContext)
            }
        }

        /**
         * Tries to make bindings from a spec file. If this fails, a fallback result will be used.
         */
        fun tryWithSpec(spec: LayoutSpecification, log: StylingLog, evaluationContext: EvaluationContext): Bindings {
            // Only the spec's bindings list is used, with the same empty fallback as
            // tryWithConditionalBindings.
            return tryWithConditionalBindings(spec.bindings, log, evaluationContext)
        }

        /**
         * Tries to make bindings from a bindings spec map. If this fails, a fallback result will be used.
         */
        fun tryWithSpecBindings(specBindings: List<Map<String, ExpressionTreeNode>>, log: StylingLog, evaluationContext: EvaluationContext): Bindings {
            return try {
                makeWithSpecBidings(specBindings, evaluationContext)
            } catch (e: Exception) {
                // As with conditional bindings, a single failing expression leaves the result with
                // no names at all.
                log.warn("Failed to add spec bindings", e)
                // Use an empty bindings object.
                val bindingsEvaluationContext = BindingsEvaluationContext.makeWithOnlyNames(evaluationContext, emptyMap())
                Bindings(bindingsEvaluationContext)
            }
        }

        /**
         * Unlike the other factories, this one evaluates nothing: names are overlaid on
         * evaluationContext exactly as given.
         */
        fun makeWithNames(names: Map<String, Any?>, evaluationContext: EvaluationContext): Bindings {
            val bindingsEvaluationContext = BindingsEvaluationContext.makeWithOverlayNames(evaluationContext, names)
            return Bindings(bindingsEvaluationContext)
        }
    }
}
