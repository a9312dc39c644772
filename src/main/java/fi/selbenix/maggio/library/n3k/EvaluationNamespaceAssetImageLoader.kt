/*
 * Looks a name up as an asset image and wraps it with the scaler for size lookups; a missing image
 * gives null.
 */
package fi.selbenix.maggio.library.n3k

data class EvaluationNamespaceAssetImageLoader(
    val assetAccess: AssetAccess,
    val valueScaler: ValueScaler,
) : EvaluationNamespace {
    override fun get(name: String): Any? = run {
        val image = assetAccess.image(name) ?: return@run null
        EvaluationNamespaceDrawableWrapper(image, scaler = valueScaler)
    }
}
