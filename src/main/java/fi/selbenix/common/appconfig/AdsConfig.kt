/*
 * Holds a nullable app id that Gson reads from the richie_app_id key.
 */
package fi.selbenix.common.appconfig

import com.google.gson.annotations.SerializedName

data class AdsConfig(
    @SerializedName("richie_app_id")
    override val richieAppId: String?
) : SdkConfig
