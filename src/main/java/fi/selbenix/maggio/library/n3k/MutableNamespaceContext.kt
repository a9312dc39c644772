/*
 * Implements EvaluationContext as a data class whose namespace can be reassigned while the other
 * members stay fixed.
 */
package fi.selbenix.maggio.library.n3k

data class MutableNamespaceContext(
    override val assetAccess: AssetAccess,
    override val dateFormatters: DateFormatters,
    override val fonts: Fonts,
    override val scaler: ValueScaler,
    override var namespace: EvaluationNamespace,
    override val typefaceMetrics: TypefaceMetrics,
) : EvaluationContext
