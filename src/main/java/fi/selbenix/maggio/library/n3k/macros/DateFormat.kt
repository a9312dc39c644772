/*
 * Implements a macro that evaluates two arguments, a Date and a format String, and formats the
 * date through the context's date formatters. The argument count and each argument's type are
 * checked in order, and the first problem throws a typed Error. Any failure inside formatting is
 * logged and yields null instead of propagating.
 */
package fi.selbenix.maggio.library.n3k.macros

import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.maggio.library.n3k.EvaluationContext
import fi.selbenix.maggio.library.n3k.Macro
import fi.selbenix.maggio.library.n3k.evaluate
import java.util.Date

object DateFormat : Macro {
    sealed class Error : Exception() {
        class BadNumberOfArguments(val count: Int) : Error()
        class MissingArgumentValue(val index: Int) : Error()
        class BadArgumentType(val index: Int, expected: String, actual: String) : Error()
    }

    override fun run(args: List<ExpressionTreeNode>, context: EvaluationContext): Any? {
        if (args.size != 2) {
            throw Error.BadNumberOfArguments(args.size)
        }

        val firstRaw = evaluate(args[0], context) ?: throw Error.MissingArgumentValue(0)
        // A null result has already failed as missing before this type check, so the actual type
        // named here always comes from a non-null value.
        val first = firstRaw as? Date ?: throw Error.BadArgumentType(0, Date::class.simpleName ?: "(unnamed type)", firstRaw::class.simpleName ?: "(unnamed type)")

        val secondRaw = evaluate(args[1], context) ?: throw Error.MissingArgumentValue(1)
        val second = secondRaw as? String ?: throw Error.BadArgumentType(1, String::class.simpleName ?: "(unnamed type)", secondRaw::class.simpleName ?: "(unnamed type)")

        return try {
            context.dateFormatters.formatDate(first, false, second, context)
        } catch (e: Throwable) {
            Log.warn("Error formatting date: $e")
            null
        }
    }
}
