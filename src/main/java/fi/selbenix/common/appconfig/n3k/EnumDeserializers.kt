/*
 * Gson deserializers that read three config enums from JSON strings through one shared matcher.
 * Each one throws JsonParseException on a non-string or unmatched value, which fails the whole
 * parse.
 */
package fi.selbenix.common.appconfig.n3k

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

/**
 * Reads an enum constant from a JSON string, by the constant's name in any case, with or without
 * underscores ("nil_coalesce", "nilCoalesce"), or by one of the given symbols.
 */
private inline fun <reified E : Enum<E>> enumFromJson(json: JsonElement?, symbols: Map<String, E> = emptyMap()): E {
    // A JSON null, object or array fails here; numbers and booleans are primitives and are matched
    // by their text.
    val text = json?.takeIf { it.isJsonPrimitive }?.asString
        ?: throw JsonParseException("Expected a string for ${E::class.java.simpleName}, got $json")
    val key = text.replace("_", "")
    // The raw text is looked up among the symbols first. After that, underscores are dropped on
    // both sides and case is ignored. Example: "NilCoalesce" becomes "NILCOALESCE" and matches
    // NIL_COALESCE.
    return symbols[text] ?: enumValues<E>().firstOrNull { it.name.replace("_", "").equals(key, ignoreCase = true) }
        ?: throw JsonParseException("Unknown ${E::class.java.simpleName} '$text'")
}

class ExpressionOperatorDeserializer : JsonDeserializer<ExpressionOperator> {
    /**
     * Symbols must match exactly; "=" finds no entry and falls through to name matching, where it
     * fails.
     */
    private val symbols = mapOf(
        "+" to ExpressionOperator.ADDITION, "-" to ExpressionOperator.SUBTRACTION,
        "*" to ExpressionOperator.MULTIPLICATION, "/" to ExpressionOperator.DIVISION,
        "==" to ExpressionOperator.EQUALS, "!=" to ExpressionOperator.NOT_EQUALS,
        "<" to ExpressionOperator.LT, ">" to ExpressionOperator.GT,
        "<=" to ExpressionOperator.LTE, ">=" to ExpressionOperator.GTE,
        "&&" to ExpressionOperator.AND, "||" to ExpressionOperator.OR, "??" to ExpressionOperator.NIL_COALESCE,
    )

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?) =
        enumFromJson(json, symbols)
}

class ChildLayoutDeserializer : JsonDeserializer<ChildLayout> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?) =
        enumFromJson<ChildLayout>(json)
}

class FlowAlignmentDeserializer : JsonDeserializer<FlowAlignment> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?) =
        enumFromJson<FlowAlignment>(json)
}
