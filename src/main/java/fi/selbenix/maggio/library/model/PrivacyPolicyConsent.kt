/*
 * Keeps privacy consent in SharedPreferences as three strings per policy version: the IAB string,
 * the US string and the accepted keys joined with commas. setConsentData writes all three and then
 * notifies the weakly held listeners. Until all three versioned strings exist, no choice counts as
 * made, and queries fall back to the constructor's default keys. Changing privacyPolicyVersion
 * points every lookup at new preference keys, so consent given for an earlier version is ignored.
 */
package fi.selbenix.maggio.library.model

import android.content.SharedPreferences
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentListener
import java.lang.ref.WeakReference

class PrivacyPolicyConsent(
    private val sharedPreferences: SharedPreferences,
    private val privacyPolicyVersion: Int,
    private val acceptedKeysByDefault: List<String>,
    private val skipConsentModalOnLaunch: Boolean,
) : PrivacyPolicyConsentInterface {
    /**
     * Weak references keep registration from holding a listener alive; cleared references are
     * skipped when notifying but are never removed.
     */
    private var listeners: MutableList<WeakReference<PrivacyPolicyConsentListener>> = mutableListOf()

    override fun addListener(listener: PrivacyPolicyConsentListener) {
        if (listeners.none { it.get() === listener }) {
            listeners.add(WeakReference(listener))
        }
    }

    override fun getIabString(): String {
        return sharedPreferences.getString(versionedKey(KEY_IAB), null) ?: ""
    }

    override fun getUsString(): String {
        return sharedPreferences.getString(versionedKey(KEY_US), null) ?: ""
    }

    override fun getAcceptedKeys(): List<String> {
        val value = sharedPreferences.getString(versionedKey(KEY_KEYS), null)

        // An empty stored string means a choice was made with no keys; without this check, split
        // would return one empty key.
        return if (value != null && value.isEmpty()) {
            emptyList()
        } else if (value != null) {
            value.split(",")
        } else if (!userMadeAChoice) {
            acceptedKeysByDefault
        } else if (hasConsent) {
            listOf(CONSENT_KEY_PRIMARY)
        } else {
            emptyList()
        }
    }

    override fun getAnalyticsPrivacyPolicyConsentString(): String {
        return sharedPreferences.getString(versionedKey(KEY_KEYS), null) ?: if (hasConsent) CONSENT_KEY_PRIMARY else ""
    }

    /**
     * Before a choice, with defaults ["richie"], the primary key returns true. After a choice, the
     * primary key follows hasConsent, and any other key needs an exact match in the stored list.
     */
    override fun hasPrivacyConsentForKey(key: String): Boolean {
        return if (!userMadeAChoice) {
            acceptedKeysByDefault.contains(key)
        } else if (key == CONSENT_KEY_PRIMARY) {
            hasConsent
        } else {
            sharedPreferences.getString(versionedKey(KEY_KEYS), null)
                ?.split(",")
                ?.contains(key) == true
        }
    }

    /**
     * Keys must not contain commas, because reads split on them; an empty list stores an empty
     * string, which still counts as a choice.
     */
    fun setConsentData(iabString: String, usString: String, acceptedKeys: List<String>) {
        val keys = acceptedKeys.joinToString(",")
        val editor = sharedPreferences.edit()
        editor.putString(versionedKey(KEY_IAB), iabString)
        editor.putString(versionedKey(KEY_US), usString)
        editor.putString(versionedKey(KEY_KEYS), keys)
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so
        // the listeners notified next read the new values.
        editor.apply()
        notifyListeners()
    }

    private fun notifyListeners() {
        listeners.forEach { listenerRef ->
            listenerRef.get()?.onPrivacyPolicyChanged(getIabString(), getUsString(), getAcceptedKeys())
        }
    }

    private val userMadeAChoice: Boolean
        get() {
            return consentChoiceReceived
        }

    val needsConsentChoice: Boolean
        get() = !skipConsentModalOnLaunch && !consentChoiceReceived

    private fun versionedKey(key: String): String = "$key-$privacyPolicyVersion"

    /**
     * A choice counts only when all three versioned strings are present.
     */
    private val consentChoiceReceived: Boolean
        get() {
            return sharedPreferences.getString(versionedKey(KEY_IAB), null) != null
                && sharedPreferences.getString(versionedKey(KEY_US), null) != null
                && sharedPreferences.getString(versionedKey(KEY_KEYS), null) != null
        }

    private val hasConsent: Boolean
        get() {
            return if (userMadeAChoice) {
                val acceptedKeys = sharedPreferences.getString(versionedKey(KEY_KEYS), null)
                // Any non-blank stored keys string counts as consent; for example, "ads" gives
                // true even without the primary key.
                !acceptedKeys.isNullOrBlank() && acceptedKeys.split(",").isNotEmpty()
            } else {
                acceptedKeysByDefault.isNotEmpty()
            }
        }

    private companion object {
        private const val KEY_IAB = "MaggioPrivacyPolicyConsent-Iab"
        private const val KEY_US = "MaggioPrivacyPolicyConsent-Us"
        private const val KEY_KEYS = "MaggioPrivacyPolicyConsent-Keys"
        private const val CONSENT_KEY_PRIMARY = "richie"
    }
}
