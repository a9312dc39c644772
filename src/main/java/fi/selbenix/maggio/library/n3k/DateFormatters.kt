/*
 * Formats dates with named, conditional formats taken from a layout spec. Construction builds one
 * `SimpleDateFormat` per conditional entry, in the same order as the entries. Formatting overlays
 * the date and its date-only flag on the evaluation context. It then picks the first entry whose
 * conditional is true and formats with the formatter at the same index. Failures surface as
 * `FormatError` with a context map.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ConditionalDateFormat
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.maggio.library.util.LocaleContextHolder
import java.text.SimpleDateFormat
import java.util.Date

class DateFormatters(
    val specDateFormats: Map<String, List<ConditionalDateFormat>>,
    val dateFormatters: Map<String, List<SimpleDateFormat>>,
) {
    companion object {
        fun makeFromLayoutSpec(layoutSpec: LayoutSpecification): DateFormatters {
            return makeFromSpec(layoutSpec.dateFormats)
        }

        fun makeFromSpec(specDateFormats: Map<String, List<ConditionalDateFormat>>): DateFormatters {
            // Each formatter list is index-aligned with its conditional list. The locale is read
            // once here, so a later locale change does not affect these formatters.
            val formatters = specDateFormats.mapValues { formats -> formats.value.map { conditionalFormat -> SimpleDateFormat(conditionalFormat.dateFormat.pattern, LocaleContextHolder.localeContext.locale) } }
            return DateFormatters(specDateFormats, formatters)
        }
    }

    class FormatError(
        override val message: String,
        override val cause: Throwable?,
        val context: Map<String, Any?>,
    ) : Exception(message, cause)

    fun formatDate(date: Date, isDateOnlyDate: Boolean, formatReference: String, context: EvaluationContext): String {
        /**
         * The conditional list comes from the context namespace, while the formatters come from
         * `dateFormatters`; both are looked up by the same reference.
         */
        val format = context.namespace.get(formatReference) ?: throw FormatError("No date format found", null, mapOf(Pair("formatReference", formatReference)))

        val formatList = (format as? List<ConditionalDateFormat>)
            ?: throw FormatError("Value wasn't a list", null, mapOf(Pair("formatReference", formatReference), Pair("format", format)))

        /**
         * Only the first element is checked. An empty list also fails here, because `firstOrNull`
         * gives null.
         */
        if (formatList.firstOrNull() !is ConditionalDateFormat) {
            throw FormatError("Value wasn't a list of ConditionalDateFormats", null, mapOf(Pair("formatReference", formatReference), Pair("format", format)))
        }

        return formatDate(date, isDateOnlyDate, formatReference, formatList, context)
    }

    fun formatDate(date: Date, isDateOnlyDate: Boolean, formatReference: String, conditionalFormats: List<ConditionalDateFormat>, context: EvaluationContext): String {
        val dateContext = mapOf<String, Any?>(
            Pair("date", date),
            Pair("isDateOnlyDate", isDateOnlyDate),
        )
        // The overlay makes `date` and `isDateOnlyDate` visible to the conditionals on top of the
        // caller's namespace.
        val evaluationContext = context.withOverlayNamespace(MapNamespace(dateContext))

        val index = try {
            val conditionals = conditionalFormats.map { it.conditional }

            // The first true conditional wins; for conditionals [false, true, true] the index is
            // 1, and it is -1 when none match.
            conditionals.indexOfFirst { conditional -> evaluateConditional(conditional, evaluationContext) }
        } catch (e: Throwable) {
            throw FormatError("Date format evaluation error", e, mapOf<String, Any?>())
        }

        if (index < 0) {
            throw FormatError("No matching formatter found for date", null, mapOf<String, Any?>(Pair("formatReference", formatReference), Pair("date", date)))
        }

        val formatter = dateFormatters[formatReference] ?: throw FormatError("No date formatter found", null, mapOf<String, Any?>(Pair("formatReference", formatReference)))

        // The index comes from the namespace's list, which can be longer than the formatter list
        // built at construction.
        if (index >= formatter.size) {
            throw FormatError("No date formatter found", null, mapOf<String, Any?>(Pair("formatReference", formatReference), Pair("index", index)))
        }

        return formatter[index].format(date)
    }
}
