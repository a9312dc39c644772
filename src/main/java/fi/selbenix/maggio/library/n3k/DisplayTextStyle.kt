/*
 * Resolves a text style spec, which is either a literal value or an expression, into a
 * display-ready style with a resolved colour, a numeric size, a font descriptor and measured font
 * metrics. The spacing and height expressions are copied across without being evaluated. The
 * `TextStyle` overload dispatches to the `TextStyleValue` overload. That overload wraps all of its
 * work in a log context and turns every failure into a logged warning and a null result.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.TextAlignment
import fi.selbenix.common.appconfig.n3k.TextStyle
import fi.selbenix.common.appconfig.n3k.TextStyleValue

/**
 * Only the size is evaluated during construction. `extraHeight`, `letterSpacing`,
 * `lineHeightMultiplier` and `lineSpacing` stay as expression nodes taken unchanged from the
 * source `TextStyleValue`.
 */
data class DisplayTextStyle(
    val source: TextStyleValue?,
    val alignment: TextAlignment,
    val font: MeasuredFontDescriptor,
    val extraHeight: ExpressionTreeNode?,
    val letterSpacing: ExpressionTreeNode?,
    val lineHeightMultiplier: ExpressionTreeNode?,
    val lineSpacing: ExpressionTreeNode?,
    val color: DisplayColorVariants,
) {
    companion object {
        fun make(
            specTextStyle: TextStyle,
            log: StylingLog,
            typefaceMetrics: TypefaceMetrics,
            context: EvaluationContext,
        ): DisplayTextStyle? =
            when (specTextStyle) {
                is TextStyle.Value -> make(specTextStyle.value, log, typefaceMetrics, context)
                is TextStyle.Expression -> {
                    // An expression may already yield a finished `DisplayTextStyle`, which is
                    // returned unchanged, or a `TextStyleValue`, which is built by the second
                    // overload. Any other result, including null, is logged with its value and
                    // gives null.
                    val value = specTextStyle.expr.evaluate(context)
                    when (value) {
                        is DisplayTextStyle -> value
                        is TextStyleValue -> make(value, log, typefaceMetrics, context)
                        else -> {
                            log.warn("Text style expression value was not a TextStyleValue", null, mapOf("value" to (value ?: "(null)")))
                            null
                        }
                    }
                }
            }

        fun make(
            textStyleValue: TextStyleValue,
            log: StylingLog,
            typefaceMetrics: TypefaceMetrics,
            context: EvaluationContext,
        ): DisplayTextStyle? {
            // The context key is pushed before the `try`, and the `finally` pops it. The early
            // `return null` paths and caught exceptions therefore leave the log's context stack
            // balanced.
            log.addContextKey("textStyleValue", textStyleValue)
            return try {
                // A literal colour value takes precedence, and the reference is consulted only
                // when there is none. An empty reference name is skipped without a lookup. A
                // namespace entry that is not `DisplayColorVariants` fails the safe cast and
                // counts as no colour.
                val color =
                    textStyleValue.color.asValue?.let { DisplayColorVariants.specColors(it.variants) }
                        ?: textStyleValue.color.asRef?.let { ref ->
                            ref.reference.takeIf { it.isNotEmpty() }?.let { context.namespace.value(it) }
                                as? DisplayColorVariants
                        }

                if (color == null) {
                    log.warn("Didn't find color in text style")
                    null
                } else {
                    // A size expression that evaluates to null, or cannot be forced to a double,
                    // makes the whole style null.
                    val size =
                        textStyleValue.size.evaluate(context)?.forceAsDouble()

                    if (size == null) {
                        log.warn("Didn't find valid size in text style")
                        return null
                    }

                    // The descriptor is built from the whole style value plus the size computed
                    // above, not from the unevaluated size expression.
                    val fontDescriptor = context.fonts.fontDescriptor(textStyleValue, size)

                    if (fontDescriptor == null) {
                        log.warn("Could not create font descriptor from text style")
                        return null
                    }

                    DisplayTextStyle(
                        source = textStyleValue,
                        alignment = textStyleValue.alignment,
                        extraHeight = textStyleValue.extraHeight,
                        font =
                            MeasuredFontDescriptor(
                                fontDescriptor = fontDescriptor,
                                metrics = typefaceMetrics.metricsForFontDescriptor(fontDescriptor),
                            ),
                        letterSpacing = textStyleValue.letterSpacing,
                        lineHeightMultiplier = textStyleValue.lineHeightMultiplier,
                        lineSpacing = textStyleValue.lineSpacing,
                        color = color,
                    )
                }
            } catch (e: Exception) {
                // Failures in expression evaluation, namespace lookup, font lookup or metrics are
                // caught here and reported with the exception attached, so callers only ever see
                // null.
                log.warn("Caught an exception trying to create a DisplayTextStyle", e)
                null
            } finally {
                log.popContext()
            }
        }
    }
}
