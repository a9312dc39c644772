/*
 * Leaf values of an expression tree: a number, a string, a reference, or a number with a SizeUnit.
 * Gson reads and writes the short keys "ref", "n" and "u" for these fields.
 */
package fi.selbenix.common.appconfig.n3k

import com.google.gson.annotations.SerializedName

sealed class ExpressionTreeAtom {
    data class Number(val number: Double) : ExpressionTreeAtom()
    data class String(val string: kotlin.String) : ExpressionTreeAtom()
    data class Reference(
        @SerializedName("ref")
        val reference: ExpressionTreeReference,
    ) : ExpressionTreeAtom()
    data class NumberAndUnit(
        @SerializedName("n")
        val number: Double,
        @SerializedName("u")
        val unit: SizeUnit,
    ) : ExpressionTreeAtom()

    /**
     * Each as-accessor returns this atom as that variant, or null for any other variant.
     */
    val asNumber: Number?
        get() = this as? Number
    val asString: String?
        get() = this as? String
    val asReference: Reference?
        get() = this as? Reference
    val asNumberAndUnit: NumberAndUnit?
        get() = this as? NumberAndUnit
}
