package fi.selbenix.maggio.library.billing.operations

import com.android.billingclient.api.BillingResult

/**
 * Values 0 to 8 match BillingClient response codes. Any code without an entry maps to FAILED.
 */
enum class PurchasePreCheckResult(val value: Int) {

    OK(0),

    /**
     * User pressed back or canceled a dialog.
     */
    CANCELED(1),

    /**
     * Network connection is down.
     */
    SERVICE_UNAVAILABLE(2),

    /**
     * Billing API version is not supported for the type requested.
     */
    BILLING_UNAVAILABLE(3),

    /**
     * Requested product is not available for purchase.
     */
    ITEM_UNAVAILABLE(4),

    /**
     * Invalid arguments provided to the API.
     */
    DEVELOPER_ERROR(5),

    /**
     * Fatal error during the API action.
     */
    ERROR(6),

    /**
     * Failure to purchase since item is already owned.
     */
    ITEM_ALREADY_OWNED(7),

    /**
     * Failure to consume since item is not owned.
     */
    ITEM_NOT_OWNED(8),

    /**
     * FAILED is the fallback for a null result and for unmatched codes; for example, -1 maps to
     * FAILED.
     */
    FAILED(-100);

    companion object {
        /**
         * Values must stay unique per entry, because associateBy keeps only the last entry for a
         * duplicate key.
         */
        private val map: Map<Int, PurchasePreCheckResult> = values().associateBy(PurchasePreCheckResult::value)
        private fun fromInt(type: Int): PurchasePreCheckResult = map[type] ?: PurchasePreCheckResult.FAILED
        fun preCheckPurchaseResult(result: BillingResult?): PurchasePreCheckResult {
            if (result == null)
                return FAILED
            return fromInt(result.responseCode)
        }
    }
}
