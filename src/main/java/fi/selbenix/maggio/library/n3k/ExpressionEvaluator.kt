/*
 * evaluate sends atoms to evaluateAtom and operations to evaluateOperation, and both call evaluate
 * again on their subtrees. A reference is resolved by applySpecifier, which consumes its specifier
 * chain one link at a time by recursion and uses index for bracket access. Every failure is raised
 * as an EvaluationError naming the node, reference or specifier involved.
 */
@file:JvmName("ExpressionEvaluatorKt")

package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ExpressionOperator
import fi.selbenix.common.appconfig.n3k.ExpressionTreeAtom
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.ExpressionTreeReferenceSpecifier

/**
 * Evaluates an expression tree. Numbers become Double (a number with a unit is scaled to points),
 * a reference reads a name from the context's namespace and then follows its specifiers: a name
 * inside a namespace or map, an index into a list, or a call of a function or macro. A value that
 * is missing (null) before a specifier is an error unless the specifier is optional, in which
 * case the whole reference is null.
 */
fun evaluate(node: ExpressionTreeNode, context: EvaluationContext): Any? =
    when (node) {
        is ExpressionTreeNode.Atom -> evaluateAtom(node.atom, context)
        is ExpressionTreeNode.Operation -> evaluateOperation(node, context)
    }

/**
 * Without its own JVM name this extension would compile to the same static signature as the
 * top-level evaluate and clash with it.
 */
@JvmName("evaluateNode")
fun ExpressionTreeNode.evaluate(context: EvaluationContext): Any? = evaluate(this, context)

/** A conditional must give a Boolean: null or another type is an error. */
fun evaluateConditional(node: ExpressionTreeNode, context: EvaluationContext): Boolean =
    when (val value = evaluate(node, context)) {
        null -> throw EvaluationError.MissingValue(node)
        is Boolean -> value
        else -> throw EvaluationError.BadExpressionType(node, "Boolean", typeName(value))
    }

/**
 * Renamed on the JVM for the same reason as evaluateNode.
 */
@JvmName("evaluateNodeConditional")
fun ExpressionTreeNode.evaluateConditional(context: EvaluationContext): Boolean = evaluateConditional(this, context)

/**
 * Any Number (Int, Long, Double) widens to Double. Other values, strings included, give null and
 * are never parsed.
 */
fun asDouble(value: Any): Double? = (value as? Number)?.toDouble()

/** Namespaces as they are, and maps (such as nested spec colours) as read-only namespaces. */
@Suppress("UNCHECKED_CAST")
fun asNamespace(value: Any): EvaluationNamespace? =
    when (value) {
        is EvaluationNamespace -> value
        is Map<*, *> -> MapNamespace(value as Map<String, Any?>)
        else -> null
    }

/**
 * A numeric string such as "3" is still rejected here, because only Number values convert.
 */
fun Any.forceAsDouble(): Double = asDouble(this) ?: throw EvaluationError.BadType("Double", typeName(this))

private fun typeName(value: Any): String = value::class.java.simpleName

private fun evaluateAtom(atom: ExpressionTreeAtom, context: EvaluationContext): Any? =
    when (atom) {
        is ExpressionTreeAtom.Number -> atom.number
        is ExpressionTreeAtom.String -> atom.string
        is ExpressionTreeAtom.NumberAndUnit -> context.scaler.scale(atom.number, atom.unit)
        is ExpressionTreeAtom.Reference -> applySpecifier(
            context.namespace[atom.reference.name], atom.reference.specifier, context,
        ) { EvaluationError.MissingReferenceValue(atom.reference) }
    }

private fun applySpecifier(
    value: Any?,
    specifier: ExpressionTreeReferenceSpecifier?,
    context: EvaluationContext,
    missing: () -> EvaluationError,
): Any? {
    // The end of the chain: the value is returned even when it is null, so a plain reference to an
    // unknown name gives null rather than an error.
    if (specifier == null) return value
    if (value == null) {
        // The optional flag belongs to the specifier that would be applied to the null value. It
        // ends the whole chain at once, so any later specifiers are skipped.
        if (specifier.isOptional) return null
        throw missing()
    }
    // Each link gives its result and the next specifier. If that result is null and the next
    // specifier is not optional, the error names the specifier that produced the null; for a.b.c
    // with a.b null, it names .b.
    val (result, next) = when (specifier) {
        is ExpressionTreeReferenceSpecifier.Name ->
            (asNamespace(value) ?: throw EvaluationError.BadType("EvaluationNamespace", typeName(value)))[specifier.name] to specifier.specifier
        is ExpressionTreeReferenceSpecifier.Index -> index(value, specifier.value, context) to specifier.specifier
        is ExpressionTreeReferenceSpecifier.Call -> when (value) {
            is Macro -> value.run(specifier.parameters, context)
            is AnyFunc -> value.run(specifier.parameters.map { evaluate(it, context) })
            else -> throw EvaluationError.BadType("AnyFunc", typeName(value))
        } to specifier.specifier
    }
    return applySpecifier(result, next, context) { EvaluationError.MissingSpecifierValue(specifier) }
}

@Suppress("UNCHECKED_CAST")
private fun index(value: Any, indexNode: ExpressionTreeNode, context: EvaluationContext): Any? {
    val index = evaluate(indexNode, context) ?: throw EvaluationError.MissingValue(indexNode)
    if (value is List<*> && index is Number) {
        // The Number is truncated toward zero, so 1.9 reads index 1. On a list of size 3, an index
        // of 3 or -1 raises IndexOutOfBounds.
        val i = index.toInt()
        if (i < 0 || i >= value.size) throw EvaluationError.IndexOutOfBounds(value as List<Any>, i)
        return value[i]
    }
    // A string index reads a namespace or map by key, and a key it lacks gives null. A number used
    // on a map, or a string used on a list, ends in BadType.
    if (index is String) {
        asNamespace(value)?.let { return it[index] }
    }
    throw EvaluationError.BadType("List or EvaluationNamespace", typeName(value))
}

private fun evaluateOperation(node: ExpressionTreeNode.Operation, context: EvaluationContext): Any? {
    val op = node.op
    val first = evaluate(node.p1, context)
    when (op) {
        // The right side is evaluated only when the left one is null.
        ExpressionOperator.NIL_COALESCE -> return first ?: evaluate(node.p2, context)
        ExpressionOperator.AND, ExpressionOperator.OR -> {
            // The left side must be a non-null Boolean; the right side, if reached, goes through
            // evaluateConditional and must be one too.
            val a = first as? Boolean ?: throw EvaluationError.BadExpressionType(node.p1, "Boolean", first?.let(::typeName) ?: "nil")
            // Short-circuit: the second operand is evaluated only when it decides the result.
            if (a == (op == ExpressionOperator.OR)) return a
            return evaluateConditional(node.p2, context)
        }
        else -> {}
    }
    // Every remaining operator evaluates both sides, left first.
    val second = evaluate(node.p2, context)
    if (op == ExpressionOperator.EQUALS || op == ExpressionOperator.NOT_EQUALS) {
        // Numbers are compared as Double, so Int 1 equals Double 1.0. Null is allowed here, and
        // null equals only null.
        val equal = if (first is Number && second is Number) first.toDouble() == second.toDouble() else first == second
        return equal == (op == ExpressionOperator.EQUALS)
    }
    // Null is allowed only by coalescing and equality; every other operator rejects a null side.
    val a = first ?: throw EvaluationError.MissingValue(node.p1)
    val b = second ?: throw EvaluationError.MissingValue(node.p2)
    // A String on either side turns + into concatenation, so "a" + 1.0 gives "a1.0".
    if (op == ExpressionOperator.ADDITION && (a is String || b is String)) return "$a$b"
    val x = asDouble(a)
    val y = asDouble(b)
    if (x != null && y != null) {
        return when (op) {
            ExpressionOperator.ADDITION -> x + y
            ExpressionOperator.SUBTRACTION -> x - y
            ExpressionOperator.MULTIPLICATION -> x * y
            // Double arithmetic raises no error on zero: 1/0 gives Infinity and 0/0 gives NaN.
            ExpressionOperator.DIVISION -> x / y
            ExpressionOperator.LT -> x < y
            ExpressionOperator.GT -> x > y
            ExpressionOperator.LTE -> x <= y
            ExpressionOperator.GTE -> x >= y
            else -> throw EvaluationError.InvalidOperation(op, a, b)
        }
    }
    // Non-numeric values of the same class are ordered by their natural order, so "b" > "a" is
    // true. Arithmetic on them, such as "b" - "a", is an InvalidOperation.
    if (a is Comparable<*> && a::class == b::class) {
        @Suppress("UNCHECKED_CAST")
        val order = (a as Comparable<Any>).compareTo(b)
        when (op) {
            ExpressionOperator.LT -> return order < 0
            ExpressionOperator.GT -> return order > 0
            ExpressionOperator.LTE -> return order <= 0
            ExpressionOperator.GTE -> return order >= 0
            else -> {}
        }
    }
    // Reached by mixed types, by values that are not Comparable, and by arithmetic on same-class
    // non-numbers.
    throw EvaluationError.InvalidOperation(op, a, b)
}
