/*
 * Groups the asset access, date formatters, fonts, scaler, namespace and typeface metrics into one
 * EvaluationContext value.
 */
package fi.selbenix.maggio.library.n3k

public data class DefaultContext(
    override val assetAccess: AssetAccess,
    override val dateFormatters: DateFormatters,
    override val fonts: Fonts,
    override val scaler: ValueScaler,
    override val namespace: EvaluationNamespace,
    override val typefaceMetrics: TypefaceMetrics,
) : EvaluationContext
