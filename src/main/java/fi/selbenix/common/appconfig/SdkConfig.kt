package fi.selbenix.common.appconfig

/** One SDK's part of the app config. */
interface SdkConfig {
    val richieAppId: String?
}
