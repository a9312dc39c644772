package fi.selbenix.maggio.library.io.model

import com.google.gson.annotations.SerializedName

data class ShowOnLaunchConfiguration(
    @SerializedName("asset") val asset: String,
    @SerializedName("identifier") val identifier: String,
    @SerializedName("accept_legacy_welcome_screen_flag") private val _acceptLegacyFlag: Boolean?,
    @SerializedName("trigger_js") val triggerJs: String?
) {
    /**
     * An absent or null accept_legacy_welcome_screen_flag counts as false, so only an explicit
     * true enables it.
     */
    val acceptLegacyFlag: Boolean
        get() = _acceptLegacyFlag ?: false

    // Only screens without a JS trigger record their shown state in preferences
    val shouldPersistShownFlagInPreferences: Boolean
        get() = triggerJs == null
}
