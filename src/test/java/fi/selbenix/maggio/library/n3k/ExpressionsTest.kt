/*
 * Evaluates small expression trees, built by hand, against one DefaultContext whose namespace
 * joins the standard functions with a map of test values: three items, a date, an article map and
 * the date formats. Each assertion runs evaluate on a tree and compares the result, covering
 * conditionals, padding, length, attribute access, date formatting, the list functions that bind
 * "element", optMap with "optValue", bindings that use earlier names, and colors.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.Color
import fi.selbenix.common.appconfig.n3k.ColorVariants
import fi.selbenix.common.appconfig.n3k.ConditionalDateFormat
import fi.selbenix.common.appconfig.n3k.DateFormat
import fi.selbenix.common.appconfig.n3k.ExpressionTreeAtom
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.ExpressionTreeReference
import fi.selbenix.common.appconfig.n3k.ExpressionTreeReferenceSpecifier
import java.util.GregorianCalendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The standard functions and macros, evaluated through the context that the layouter builds. */
@RunWith(RobolectricTestRunner::class)
class ExpressionsTest {
    private fun num(n: Double) = ExpressionTreeNode.Atom(ExpressionTreeAtom.Number(n))
    private fun str(s: String) = ExpressionTreeNode.Atom(ExpressionTreeAtom.String(s))
    private fun ref(name: String, specifier: ExpressionTreeReferenceSpecifier? = null) =
        ExpressionTreeNode.Atom(ExpressionTreeAtom.Reference(ExpressionTreeReference(name, specifier)))
    /**
     * A call is a reference whose Call specifier carries the arguments; attr builds a reference
     * with a Name specifier, read like name.attr.
     */
    private fun call(name: String, vararg args: ExpressionTreeNode) =
        ref(name, ExpressionTreeReferenceSpecifier.Call(arrayListOf(*args), null))
    private fun attr(name: String, attr: String) = ref(name, ExpressionTreeReferenceSpecifier.Name(attr, null))

    /**
     * The single "short" format has the reference "true" as its condition; the same map also goes
     * into the namespace below.
     */
    private val formats = mapOf("short" to listOf(ConditionalDateFormat(ref("true"), DateFormat("d.M.yyyy", false))))
    /**
     * All three AssetAccess lambdas return null, so the evaluator has no assets to read.
     */
    private val context: EvaluationContext = DefaultContext(
        AssetAccess({ null }, { null }, { null }), DateFormatters.makeFromSpec(formats), Fonts(emptyList()),
        ValueScaler(1.0, 1.0),
        ReadOnlySplitNamespace(makeStandardFunctions(), MapNamespace(formats + mapOf(
            "items" to listOf(mapOf("n" to 1.0), mapOf("n" to 2.0), mapOf("n" to 3.0)),
            "date" to GregorianCalendar(2024, 2, 5).time,
            "article" to mapOf("title" to "Headline"),
        ))),
        TypefaceMetrics(),
    )

    private fun eval(node: ExpressionTreeNode) = evaluate(node, context)

    @Test
    fun standardFunctionsAndMacros() {
        assertEquals("b", eval(call("if", ref("false"), str("a"), str("b"))))
        // zeroPad adds leading zeros up to the given width: 7 at width 3 gives "007", while width
        // 0 leaves "7" as it is.
        assertEquals("007", eval(call("zeroPad", num(7.0), num(3.0))))
        assertEquals("7", eval(call("zeroPad", num(7.0), num(0.0))))
        assertEquals(8, eval(call("length", str("Headline"))))
        assertEquals("Headline", eval(call("getAttr", ref("article"), str("title"))))
        // GregorianCalendar counts months from 0, so (2024, 2, 5) is 5 March 2024, and "d.M.yyyy"
        // turns it into "5.3.2024".
        assertEquals("5.3.2024", eval(call("dateFormat", ref("date"), str("short"))))
        // filter and lastWhere see each element under "element", optMap its value under "optValue".
        val filtered = eval(call("filter", ref("items"), call("isOdd", call("int", attr("element", "n"))))) as List<*>
        // Of n = 1, 2, 3 only 1 and 3 are odd; the matching maps come back as they were.
        assertEquals(listOf(mapOf("n" to 1.0), mapOf("n" to 3.0)), filtered)
        // Only n = 2 is even, so it is the last match; lastWhere returns it as an
        // EvaluationNamespace, read by key.
        val last = eval(call("lastWhere", ref("items"), call("isEven", call("int", attr("element", "n"))))) as EvaluationNamespace
        assertEquals(2.0, last["n"])
        // When the attribute is present, optMap gives its second argument's value, here 2.0; the
        // next line reads the present value itself through "optValue".
        assertEquals(2.0, eval(call("optMap", attr("article", "title"), num(2.0))))
        assertEquals("Headline", eval(call("optMap", attr("article", "title"), ref("optValue"))))
        // The reference to "missing", which the namespace lacks, carries a Name specifier whose
        // third argument is true; optMap then returns null instead of its second argument.
        assertNull(eval(call("optMap", ref("missing", ExpressionTreeReferenceSpecifier.Name("x", null, true)), num(1.0))))
    }

    @Test
    fun bindingsSeeTheNamesBoundBeforeThem() {
        // mapOf keeps insertion order, so "name" is bound before "size" refers to it, and the
        // length of "Headline" gives 8.
        val bindings = Bindings.makeWithSpecBidings(listOf(mapOf("name" to attr("article", "title"), "size" to call("length", ref("name")))), context)
        assertEquals(8, bindings.values["size"])
    }

    @Test
    fun colorReadsArgbInts() {
        // "redColor" is not among the map's names; the result is cast to ColorVariants and only
        // its light variant is compared.
        val red = eval(call("color", ref("redColor"))) as ColorVariants
        assertEquals(Color(1.0, 0.0, 0.0, 1.0), red.light)
    }
}
