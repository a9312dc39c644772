/*
 * Holds four optional string fields that Gson maps from snake_case JSON keys, such as
 * publisher_id, onto these properties.
 */
package fi.selbenix.maggio.library.news

import com.google.gson.annotations.SerializedName

data class NewsArticleSequenceMember(
    @field:SerializedName("publisher_id") val publisherId: String?,
    @field:SerializedName("content_hash") val contentHash: String?,
    @field:SerializedName("top_section_name") val topSectionName: String?,
    @field:SerializedName("ad_slot_name") val adSlotName: String?,
)
