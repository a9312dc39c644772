package fi.selbenix.editions

/**
 * Represents an app-specific product tag and the corresponding product name.
 *
 * @property tag the product tag
 * @property displayName the product name shown to the user
 */
data class EditionsProduct(
    val tag: String,
    val displayName: String
)
