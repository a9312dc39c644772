package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import java.util.Locale

/**
 * What an expression is evaluated with: the names it can read and the services that turn values
 * into assets, dates, fonts and sizes.
 */
interface EvaluationContext {
    val assetAccess: AssetAccess
    val dateFormatters: DateFormatters
    val fonts: Fonts
    val scaler: ValueScaler
    val namespace: EvaluationNamespace
    val typefaceMetrics: TypefaceMetrics

    /** The same services, with the names of [overlay] over this context's names. */
    fun withOverlayNamespace(overlay: EvaluationNamespace): EvaluationContext =
        DefaultContext(assetAccess, dateFormatters, fonts, scaler, ReadOnlySplitNamespace(namespace, overlay), typefaceMetrics)
}

/** A namespace whose names can be set, and copied so that a copy's writes stay its own. */
interface EvaluationNamespaceWritable : EvaluationNamespace {
    operator fun set(name: String, value: Any?)

    fun copy(): EvaluationNamespaceWritable
}

/** A function of the expression language: gets its evaluated arguments. */
fun interface AnyFunc {
    @Throws(Exception::class)
    fun run(args: List<Any?>): Any?
}

/** A macro of the expression language: gets its arguments unevaluated, with the caller's context. */
fun interface Macro {
    @Throws(Exception::class)
    fun run(args: List<ExpressionTreeNode>, context: EvaluationContext): Any?
}

/** The environment of the standard functions. */
interface FunctionEnvironment {
    val locale: Locale
}

/** Reads the locale at each call, so a change of the device language is seen at once. */
object DynamicFunctionEnvironment : FunctionEnvironment {
    override val locale: Locale get() = Locale.getDefault()
}
