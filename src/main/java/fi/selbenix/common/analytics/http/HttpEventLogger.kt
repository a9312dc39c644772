/*
 * Acts as one analytics destination that holds per-app state (install id, session id, sign-in
 * flag, global and external attributes) and turns each event into a queued HTTP request. onCreate
 * must run before events for them to carry app_install_id. startSession, resumeSession and
 * endSession control the session id. onEvent starts from analyticsContext, adds the event fields,
 * renders the templates and hands a URLDownload to the download queue; no request is sent directly
 * from here.
 */
package fi.selbenix.common.analytics.http

import android.content.Context
import fi.selbenix.common.DateFormatProvider
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.AppInstallIdentifier
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.common.interfaces.AnalyticsContextProvider
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.utils.AndroidVersionUtils
import org.json.JSONObject
import java.net.URL
import java.util.Date
import java.util.UUID

/**
 * Posts each event to the configuration's URL. The URL and the body are mustache templates
 * rendered from the analytics context (identifiers, session, global and external attributes,
 * bound parameters) plus the event's name, time and attributes; the body gets its values as JSON.
 */
class HttpEventLogger(
    private val configuration: HttpAnalyticsConfiguration,
    private val appSetId: String?,
    private val downloadQueue: IUrlDownloadQueue,
    private val userAgent: String,
    private val privacyPolicyConsentProvider: PrivacyPolicyConsentProvider,
    private val pushInstanceToken: String?
) : LibraryEventLogger, AnalyticsContextProvider {
    /**
     * Consent is asked for afresh on every context build and event, so a change takes effect on
     * the next event.
     */
    fun interface PrivacyPolicyConsentProvider {
        fun privacyPolicyConsent(): PrivacyPolicyConsentInterface?
    }

    /**
     * Null until onCreate runs, and until then no context gets app_install_id.
     */
    private var appInstallId: String? = null
    /**
     * Replaced whole on each setGlobalAttributes call, never merged.
     */
    private var globalAttributes: Map<String, Any> = emptyMap()
    /**
     * Merged across calls and guarded by this object's lock, which add, remove and
     * analyticsContext all take.
     */
    private val externalAttributes = mutableMapOf<String, Any>()
    /**
     * Null outside a session, and then session_id is left out of the context.
     */
    private var sessionId: String? = null
    private var signedIn = false

    override fun onCreate(context: Context) {
        // A provider set on AppInstallIdentifier wins; otherwise an identifier built on the legacy
        // preferences is used.
        val identifier = AppInstallIdentifier.provider ?: AppInstallIdentifier(AndroidVersionUtils.legacyPreferences(context))
        appInstallId = identifier.getId()
    }

    override fun setGlobalAttributes(globalAttributes: JSONObject?) {
        // Copies each key of the JSON into a map; a null argument clears the global attributes.
        this.globalAttributes = globalAttributes?.let { json -> json.keys().asSequence().associateWith { json.get(it) } } ?: emptyMap()
    }

    @Synchronized
    override fun addExternalAttributes(externalAttributes: MutableMap<String, Any>) {
        this.externalAttributes.putAll(externalAttributes)
    }

    @Synchronized
    override fun removeExternalAttribute(externalAttribute: String) {
        externalAttributes.remove(externalAttribute)
    }

    override fun setSignedIn(isSignedIn: Boolean) {
        signedIn = isSignedIn
    }

    override fun startSession() {
        sessionId = UUID.randomUUID().toString()
    }

    override fun resumeSession() {
        // Keeps an existing session id, so resuming does not start a new session.
        if (sessionId == null) startSession()
    }

    override fun endSession() {
        sessionId = null
    }

    /**
     * Builds a new map on each call; the lock keeps external attributes from changing while they
     * are copied.
     */
    @Synchronized
    override fun analyticsContext(): Map<String, Any> {
        val context = mutableMapOf<String, Any>()
        // Later puts overwrite earlier ones. External attributes replace global ones of the same
        // name, the fixed keys below replace both, and bound parameters may then change any of
        // them.
        context.putAll(globalAttributes)
        context.putAll(externalAttributes)
        appInstallId?.let { context["app_install_id"] = it }
        appSetId?.let { context["app_set_id"] = it }
        pushInstanceToken?.let { context["push_instance_token"] = it }
        sessionId?.let { context["session_id"] = it }
        context["user_agent"] = userAgent
        context["signed_in"] = signedIn
        val consent = privacyPolicyConsentProvider.privacyPolicyConsent()
        // Without a consent object no bound parameter is injected.
        if (consent != null) {
            configuration.boundParameters?.forEach { it.injectIntoContext(context, consent) }
        }
        return context
    }

    override fun onEvent(event: Event) {
        // With no URL in the configuration, events are dropped.
        val urlTemplate = configuration.url ?: return
        val consent = privacyPolicyConsentProvider.privacyPolicyConsent()
        // Attributes that need a consent key are dropped unless that consent was given.
        val attributes = event.attributes.orEmpty().filterValues { it != null }.toMutableMap()
        // A null consent counts as not given. Example: an entry with key "ads" and attributes
        // ["a", "b"] removes "a" and "b" unless consent for "ads" exists.
        configuration.consentKeyAttributes?.forEach {
            if (consent?.hasPrivacyConsentForKey(it.key) != true) attributes.keys.removeAll(it.attributes)
        }
        // The event fields go into a copy and override any context keys of the same names.
        val context = analyticsContext().toMutableMap()
        context["event"] = event.name
        context["timestamp"] = DateFormatProvider.INSTANCE.formatRFC3339(Date())
        context["attributes"] = attributes
        // A template that renders to null drops the event without a log.
        val url = HttpEventMustacheBodyRenderer.renderTemplate(urlTemplate, context) ?: return
        // A rendered string that is not a valid URL is logged and the event is dropped.
        val download = try {
            URLDownload(URL(url))
        } catch (e: Exception) {
            Log.error(e)
            return
        }
        download.setRequestHeader("User-Agent", userAgent)
        configuration.headers?.forEach { (name, value) -> download.setRequestHeader(name, value) }
        // Only a body template makes the request a POST with a body.
        configuration.bodyTemplate?.let { template ->
            val body = HttpEventMustacheBodyRenderer.renderTemplate(template, context, true) ?: return
            download.requestMethod = URLDownload.RequestMethod.POST
            // application/json is set only when no configured header is named Content-Type,
            // compared ignoring case.
            if (configuration.headers?.keys?.any { it.equals("Content-Type", true) } != true) download.setContentType("application/json")
            download.setBytesToUpload(body.toByteArray())
        }
        // The request is only queued; its outcome is not observed here.
        downloadQueue.queueDownload(download)
    }
}
