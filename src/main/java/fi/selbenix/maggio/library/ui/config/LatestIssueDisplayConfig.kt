/*
 * Gson-mapped latest-issue settings: a title font and the default button style.
 */
package fi.selbenix.maggio.library.ui.config

import com.google.gson.annotations.SerializedName

import fi.selbenix.common.appconfig.FontConfig

data class LatestIssueDisplayConfig(
        @SerializedName("title") val title: FontConfig,
        @SerializedName("default_button") val defaultButton: ButtonDisplayConfig
)
