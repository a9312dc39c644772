package fi.selbenix.common.appconfig

import android.content.Context
import android.net.Uri
import fi.selbenix.common.R
import fi.selbenix.common.utils.AndroidVersionUtils
import java.net.URL

/**
 * Builds the app configuration url from the parameters given to [configure].
 */
public object UrlProvider {
    /**
     * Reading any of these before configure() throws UninitializedPropertyAccessException.
     */
    private lateinit var appIdentifier: String
    private lateinit var versionCode: String
    private lateinit var clientVersion: String
    private lateinit var deviceType: String

    /**
     * Calling this again after appconfigUrl was first read has no effect on the URL, because the
     * lazy value is cached.
     */
    public fun configure(context: Context, appId: String) {
        appIdentifier = appId
        val packageInfo = AndroidVersionUtils.packageInfo(context)
        versionCode = packageInfo.versionCode.toString()
        clientVersion = packageInfo.versionName ?: ""
        deviceType = context.getString(R.string.richiecommon_device_type)
    }

    /**
     * Built once, on first access, with lazy's default synchronization.
     */
    public val appconfigUrl: URL by lazy {
        // Requires configure() to have been called before first access.
        // The server comes from the setting fi.selbenix.server.url (a system property) where set.
        val url = Uri.parse(System.getProperty("fi.selbenix.server.url", "https://appdata.publisher.example")).buildUpon()
            .appendPath("config")
            .appendPath("v1")
            .appendQueryParameter("bundle_identifier", appIdentifier)
            .appendQueryParameter("client_version", clientVersion)
            .appendQueryParameter("build_version", versionCode)
            .appendQueryParameter("device_type", deviceType)
            .build()
        URL(url.toString())
    }
}
