/*
 * Builds evaluation contexts that reuse another context's asset access, date formatters, fonts,
 * scaler and typeface metrics, but swap in a SplitNamespace built from a caller-supplied map. The
 * two factories differ only in what sits beside that map: an empty namespace, or the source
 * context's own namespace.
 */
package fi.selbenix.maggio.library.n3k

/**
 * Evaluation context whose namespace is a [SplitNamespace], layering given names over a
 * backing namespace.
 */
class BindingsEvaluationContext(
    override val assetAccess: AssetAccess,
    override val dateFormatters: DateFormatters,
    override val fonts: Fonts,
    override val scaler: ValueScaler,
    val splitNamespace: SplitNamespace,
    override val typefaceMetrics: TypefaceMetrics,
) : EvaluationContext {
    /**
     * Every read returns the same SplitNamespace instance that the factories below construct.
     */
    override val namespace: EvaluationNamespace get() = splitNamespace

    companion object {
        /**
         * The source context's namespace is dropped here: only onlyNames is passed through, with
         * EmptyNamespace.INSTANCE in the constants slot.
         */
        fun makeWithOnlyNames(context: EvaluationContext, onlyNames: Map<String, Any?>): BindingsEvaluationContext {
            return BindingsEvaluationContext(
                assetAccess = context.assetAccess,
                dateFormatters = context.dateFormatters,
                fonts = context.fonts,
                scaler = context.scaler,
                splitNamespace = SplitNamespace(
                    constants = EmptyNamespace.INSTANCE,
                    localValues = onlyNames,
                ),
                typefaceMetrics = context.typefaceMetrics,
            )
        }

        fun makeWithOverlayNames(context: EvaluationContext, overlayNames: Map<String, Any?>): BindingsEvaluationContext {
            return BindingsEvaluationContext(
                assetAccess = context.assetAccess,
                dateFormatters = context.dateFormatters,
                fonts = context.fonts,
                scaler = context.scaler,
                splitNamespace = SplitNamespace(
                    constants = context.namespace,
                    localValues = overlayNames,
                ),
                typefaceMetrics = context.typefaceMetrics,
            )
        }
    }
}
