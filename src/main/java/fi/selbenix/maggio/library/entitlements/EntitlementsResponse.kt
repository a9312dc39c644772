/*
 * Gson fills this from the entitlements endpoint's JSON reply: the token and an optional analytics
 * map.
 */
package fi.selbenix.maggio.library.entitlements

import com.google.gson.annotations.SerializedName

data class EntitlementsResponse(
  @field:SerializedName("token")
  val token: String,
  @field:SerializedName("analytics_data")
  val analyticsData: Map<*, *>?
)
