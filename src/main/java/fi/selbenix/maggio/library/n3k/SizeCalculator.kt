package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.unsafeCast
import java.util.Calendar
import java.util.Date

/**
 * Evaluates an `includeIf` conditional. If the conditional is `null`, [evaluateIncludeIf]
 * returns `true`.
 *
 * Errors that occur are logged and treated as if the condition returned
 * `false`, which excludes the item.
 */
@SuppressWarnings("Detekt.TooGenericExceptionCaught")
private fun evaluateIncludeIf(
    conditional: ExpressionTreeNode?,
    log: StylingLog,
    scope: EvaluationContext,
): Boolean {
    return if (conditional == null) {
        true
    } else {
        try {
            evaluateConditional(conditional, scope)
        } catch (e: Exception) {
            log.warn(
                "Error evaluating includeIf",
                exception = e,
                data = mapOf(
                    "conditional" to conditional,
                ),
            )
            // Returning false drops only this item instead of failing the whole layout.
            false
        }
    }
}

/**
 * Returns a `Boolean` indicating whether [Date] contains only date information.
 * This does not guarantee that the date returned was only created without a time component,
 * but simply that it contains nothing but the date portion.
 */
private fun isDateOnly(date: Date): Boolean {
    // Uses the device's default time zone, so the same instant can be date-only on one device and
    // not another. Milliseconds are not checked, so 00:00:00.500 still counts as date-only.
    val cal = Calendar.getInstance().apply { time = date }
    val hour = cal.get(Calendar.HOUR_OF_DAY)
    val minute = cal.get(Calendar.MINUTE)
    val second = cal.get(Calendar.SECOND)
    return (hour == 0) && (minute == 0) && (second == 0)
}

/**
 * Fetches the `self` key of an [EvaluationNamespaceWritable] and, if it is a mutable map,
 * casts it to [MutableStringDoubleAnyMap] and applies [function] to it.
 */
private inline fun <reified NS : EvaluationNamespaceWritable> NS.modifySelf(
    function: MutableStringDoubleAnyMap.() -> Unit,
) {
    // If "self" is missing or is not a mutable map, the function is silently skipped.
    val self = (get("self") as? MutableMap<*, *>) ?: return
    self.unsafeCast<MutableStringDoubleAnyMap>().function()
}
