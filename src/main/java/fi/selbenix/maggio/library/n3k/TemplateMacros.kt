@file:JvmName("TemplatesKt")

package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.Template
import fi.selbenix.common.appconfig.n3k.TemplateBody
import fi.selbenix.common.appconfig.n3k.TextAlignment

/** The alignment names that a text style template's alignment expression can use. */
val textAlignmentsNamespace: EvaluationNamespace = MapNamespace(
    mapOf(
        "left" to TextAlignment.LEFT,
        "center" to TextAlignment.CENTER,
        "right" to TextAlignment.RIGHT,
        "justified" to TextAlignment.JUSTIFIED,
    )
)

/**
 * One macro per template name; a later map of the list overrides an earlier one. An expression
 * template evaluates its arguments in the caller's context and its body with the parameters bound
 * to them over that context.
 */
fun makeMacrosDict(templates: List<Map<String, Template>>): Map<String, Any> {
    val macros = mutableMapOf<String, Any>()
    templates.forEach { map ->
        map.forEach { (name, template) ->
            macros[name] = when (val body = template.body) {
                is TemplateBody.TextStyle -> TextStyleMacro(body.textStyleTemplate, template.parameters)
                is TemplateBody.Expression -> Macro { args, context ->
                    if (args.size != template.parameters.size) {
                        throw RunError.BadNumberOfArguments(template.parameters.size, args.size)
                    }
                    val bound = MapNamespace(template.parameters.zip(args.map { evaluate(it, context) }).toMap())
                    evaluate(body.expr, context.withOverlayNamespace(bound))
                }
            }
        }
    }
    return macros
}
