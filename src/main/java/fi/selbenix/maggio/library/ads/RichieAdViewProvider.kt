/*
 * Picks an ad for a given width from JSON-described size alternatives and builds a view for it.
 * createAdView parses the JSON with Gson and keeps the alternatives whose optional width bounds
 * admit the width. It then asks the AdManager for a flight slot by slot, in list order, and scales
 * the first alternative that has one via sizeToFitInWidth. A null context, a null parse result, a
 * missing alternatives list or no flight in any slot returns null, so context must be set before
 * calls.
 */
package fi.selbenix.maggio.library.ads

import android.content.Context
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import fi.selbenix.ads.AdManager
import fi.selbenix.ads.SlotAdFlight
import fi.selbenix.common.AdViewContainer
import fi.selbenix.common.AdViewProvider
import fi.selbenix.common.IntSize

class RichieAdViewProvider(private val adManager: AdManager) : AdViewProvider {
    override val id: String = AD_PROVIDER_ID
    override var context: Context? = null

    override var iabConsentString: String? = null

    override var usPrivacyConsentString: String? = null

    override fun createAdView(adData: String, width: Int, height: Int): AdViewContainer? {
        val context = context ?: return null
        val parsedAdData = Gson().fromJson(adData, RichieAdViewSizeAlternatives::class.java)
        val alternatives = parsedAdData?.alternatives ?: return null

        // A missing bound counts as open: with minWidth 300 and no maxWidth, width 320 passes and
        // width 280 is filtered out.
        val matchingAlternatives = alternatives.filter {
            it.maxWidth?.let { it >= width } ?: true &&
            it.minWidth?.let { it <= width } ?: true
        }

        var firstFoundAlternative: RichieAdViewSizeAlternative? = null
        var firstFoundFlight: SlotAdFlight? = null

        // The first alternative in JSON order whose slot yields a flight wins, and later slots are
        // not asked for a flight.
        for (alternative in matchingAlternatives) {
            firstFoundFlight = adManager.nextFlightForSlot(alternative.slotName)
            if (firstFoundFlight != null) {
                firstFoundAlternative = alternative
                break
            }
        }

        return if (firstFoundFlight != null && firstFoundAlternative != null) {
            val size = firstFoundAlternative.sizeToFitInWidth(width)
            RichieAdView(
                context,
                size.width,
                size.height,
                firstFoundFlight
            )
        } else {
            null
        }
    }

    data class RichieAdViewSizeAlternatives(
        @SerializedName("alternatives") val alternatives: List<RichieAdViewSizeAlternative>?
    )

    data class RichieAdViewSizeAlternative(
        @SerializedName("slot_name") val slotName: String,
        @SerializedName("native_width") val nativeWidth: Int,
        @SerializedName("native_height") val nativeHeight: Int,
        @SerializedName("min_width") val minWidth: Int?,
        @SerializedName("max_width") val maxWidth: Int?,
        @SerializedName("scale_down_to_min_width") val scaleDownToMinWidth: Int,
        @SerializedName("scale_up_to_max_width") val scaleUpToMaxWidth: Int
    ) {
        /**
         * Scales toward the requested width, keeping the aspect ratio, only when the matching
         * limit is positive. Native 300x250 at width 400 with scaleUpToMaxWidth 360 gives 360x300.
         * At width 200 with scaleDownToMinWidth 250 it gives 250x208, which is wider than the
         * requested width. A zero limit keeps the native size.
         */
        fun sizeToFitInWidth(width: Int): IntSize {
            val canScaleUp = scaleUpToMaxWidth > 0
            val canScaleDown = scaleDownToMinWidth > 0

            if (nativeWidth < width && canScaleUp) {
                val newWidth = Math.min(width, scaleUpToMaxWidth)
                val newHeight = ((nativeHeight * newWidth).toFloat() / nativeWidth).toInt()
                return IntSize(newWidth, newHeight)
            } else if (nativeWidth > width && canScaleDown) {
                val newWidth = Math.max(width, scaleDownToMinWidth)
                val newHeight = ((nativeHeight * newWidth).toFloat() / nativeWidth).toInt()
                return IntSize(newWidth, newHeight)
            }
            return IntSize(nativeWidth, nativeHeight)
        }
    }

    companion object {
        const val AD_PROVIDER_ID = "richie"
    }
}
