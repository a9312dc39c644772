/*
 * Builds a display-ready text style from a template. It first evaluates the call arguments and
 * binds them by position to the template's parameter names. Each required property comes from the
 * template when the template sets it, otherwise from an optional base style, and raises
 * IncompleteValue when neither sets it. Family, style, weight and size select a font, whose
 * metrics are then attached. Optional spacing values stay null when unset, and the base style is
 * kept as the result's source.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ColorVariants
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.FontStyle
import fi.selbenix.common.appconfig.n3k.TextAlignment
import fi.selbenix.common.appconfig.n3k.TextStyle
import fi.selbenix.common.appconfig.n3k.TextStyleTemplate

internal data class TextStyleMacro(
    val template: TextStyleTemplate,
    val templateParams: List<String>,
) : Macro {
    /**
     * Returns Nothing, so it can end an elvis chain or a when branch and still let the property's
     * type be inferred.
     */
    private fun badType(node: ExpressionTreeNode, expected: String, actual: String): Nothing {
        throw EvaluationError.BadExpressionType(node, expected, actual)
    }

    private fun incomplete(property: String): Nothing {
        throw EvaluationError.IncompleteValue(TextStyleTemplate::class, property)
    }

    /**
     * Absent template node gives null so the caller falls back to the base. A node that evaluates
     * to null, or to a value the converter rejects, throws instead.
     */
    private inline fun <T> readTemplate(
        evaluate: (ExpressionTreeNode) -> Any?,
        getter: (TextStyleTemplate) -> ExpressionTreeNode?,
        converter: (Any) -> T?,
        typeDescription: String,
    ): T? {
        val node = getter(template) ?: return null
        val any = evaluate(node) ?: throw EvaluationError.MissingValue(node)
        // The converter signals a wrong type by returning null. The error reports the runtime
        // class of the evaluated value.
        return converter(any) ?: badType(node, typeDescription, any::class.toString())
    }

    override fun run(args: List<ExpressionTreeNode>, context: EvaluationContext): Any {
        val evaluatedArgs = args.map { it.evaluate(context) }
        // zip keeps only as many pairs as the shorter list, so surplus arguments or parameters are
        // dropped. With duplicate parameter names, the last pair wins.
        val argumentsNS = MapNamespace(templateParams.zip(evaluatedArgs).toMap())
        val innerContext = context.withOverlayNamespace(argumentsNS)

        val evaluate = { it: ExpressionTreeNode -> it.evaluate(innerContext) }

        // Only the alignment expression sees the text-alignment names.
        val alignmentsContext = innerContext.withOverlayNamespace(textAlignmentsNamespace)

        val base = template.base?.let {
            // A wrapper contributes its underlying source style.
            when (val value = evaluate(it) ?: throw EvaluationError.MissingValue(it)) {
                is EvaluationNamespaceTextStyleWrapper -> value.textStyle.source
                is TextStyle.Value -> value.value
                else -> badType(it, "TextStyle or wrapper", value::class.toString())
            }
        }

        val alignment = template.alignment?.let {
            when (val value = it.evaluate(alignmentsContext) ?: throw EvaluationError.MissingValue(it)) {
                is TextAlignment -> value
                else -> badType(it, "TextAlignment", value::class.toString())
            }
        } ?: base?.alignment ?: incomplete("alignment")

        // Template size wins. The base's size is itself an expression and is evaluated here in the
        // argument-aware context.
        val size = template.size?.let {
            (evaluate(it) ?: throw EvaluationError.MissingValue(it)).forceAsDouble()
        } ?: base?.size?.let {
            (evaluate(it) ?: throw EvaluationError.MissingValue(it)).forceAsDouble()
        } ?: incomplete("size")

        val family = readTemplate(
            evaluate,
            { it.family },
            { it as? String },
            String::class.toString(),
        ) ?: base?.family ?: incomplete("family")

        val weight = readTemplate(
            evaluate,
            { it.weight },
            { it as? Int },
            Int::class.toString(),
        ) ?: base?.weight ?: incomplete("weight")

        val style = readTemplate(
            evaluate,
            { it.style },
            { it as? FontStyle },
            FontStyle::class.toString(),
        ) ?: base?.style ?: incomplete("style")

        // A null descriptor means no font matches, reported without the size. Metrics can only be
        // read once the descriptor exists.
        val fontDescriptor = context.fonts.fontDescriptor(family, style, weight, size)
            ?: throw EvaluationError.FontNotFound(family, style, weight)
        val typefaceMetrics = context.typefaceMetrics.metricsForFontDescriptor(fontDescriptor)

        val measuredFontDescriptor = MeasuredFontDescriptor(
            fontDescriptor = fontDescriptor,
            metrics = typefaceMetrics,
        )

        val color = template.color?.let {
            // A ColorVariants value that specColors cannot convert is reported as a bad type.
            when (val value = evaluate(it) ?: throw EvaluationError.MissingValue(it)) {
                is ColorVariants -> DisplayColorVariants.specColors(value)
                    ?: badType(it, "ColorVariants or DisplayColorStyle", value::class.toString())
                is DisplayColorVariants -> value
                else -> badType(it, "ColorVariants or DisplayColorStyle", value::class.toString())
            }
        } ?: base?.color?.let {
            // A base color is either given inline or refers to a named color in the namespace
            val colorValue = it.asValue
            if (colorValue != null) {
                DisplayColorVariants.specColors(colorValue.variants)
            } else {
                // The reference is looked up in the caller's namespace, not the argument overlay.
                // A non-DisplayColorVariants result becomes null and ends in incomplete("color").
                it.asRef?.let { ref -> context.namespace.value(ref.reference) as? DisplayColorVariants }
            }
        } ?: incomplete("color")

        // These optional values are used as given, not evaluated, and may stay null.
        val extraHeight = template.extraHeight ?: base?.extraHeight

        val letterSpacing = template.letterSpacing ?: base?.letterSpacing

        val lineHeightMultiplier = template.lineHeightMultiplier ?: base?.lineHeightMultiplier

        val lineSpacingMultiplier = template.lineSpacing ?: base?.lineSpacing

        return DisplayTextStyle(
            source = base,
            alignment = alignment,
            font = measuredFontDescriptor,
            extraHeight = extraHeight,
            letterSpacing = letterSpacing,
            lineHeightMultiplier = lineHeightMultiplier,
            lineSpacing = lineSpacingMultiplier,
            color = color,
        )
    }

}
