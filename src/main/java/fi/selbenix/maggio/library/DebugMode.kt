/*
 * Turns a debug mode on or off from a signed JWT. A deep-link intent stores the raw token in
 * shared preferences. setDebugModeIfNeeded later decodes the token, verifies its signature against
 * the embedded EC public key, and sets the alpha build flag and the certificate pinning switch to
 * match. The token only enables debug mode when its signature verifies, its claims parse,
 * application_id equals the package name, debug_mode is true and the expiration is in the future;
 * anything else disables it.
 */
package fi.selbenix.maggio.library

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Base64
import fi.selbenix.common.AlphaBuildSettings
import fi.selbenix.common.Log
import io.jsonwebtoken.Claims
import io.jsonwebtoken.Jws
import io.jsonwebtoken.Jwts
import java.security.KeyFactory
import java.security.Security
import java.security.interfaces.ECPublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Date
import org.spongycastle.jce.provider.BouncyCastleProvider

@SuppressLint("ApplySharedPref")
object DebugMode {
    @JvmStatic public fun didReceiveJwt(preferences: SharedPreferences, intent: Intent): Boolean {
        return saveDebugModeSettingsFromIntent(intent, preferences)
    }

    /**
     * Both flags are always set to the computed value, so this call also turns them off when the
     * token is absent, invalid or expired. For example, an expiration one second before now gives
     * enable = false.
     */
    public fun setDebugModeIfNeeded(context: Context, preferences: SharedPreferences) {
        val settings = decodeDebugModeSettings(context, preferences.getString(PREF_KEY_DEBUG_MODE_JWT, null))
        val enable = (settings != null
            && settings.debugModeEnabled
            && settings.expirationDate.time > Date().time)
        AlphaBuildSettings.setIsAlphaBuild(enable)
        UrlDownloadQueueSettingsPrivateApi.setCertificatePinningDisabled(enable)
    }

    /**
     * The getter builds a new lambda on each access. Any parse or signature verification failure
     * is logged and becomes null.
     */
    private val decodeJwt: (String, String) -> Jws<Claims>?
        get() = { publicKey: String, jwt: String ->
            try {
                Jwts.parser().verifyWith(ecPubKeyFromString(publicKey)).build().parseSignedClaims(jwt)
            } catch (e: Exception) {
                Log.error(e)
                null
            }
        }

    /**
     * Expects Base64 text of an X.509-encoded public key; a key that is not EC fails the cast.
     */
    private fun ecPubKeyFromString(string: String): ECPublicKey {
        val factory = KeyFactory.getInstance("ECDSA", "SC")
        val bytes = Base64.decode(string, Base64.DEFAULT)
        return factory.generatePublic(X509EncodedKeySpec(bytes)) as ECPublicKey
    }

    /**
     * Acts only on a data URI whose host is "set" and which has a token query parameter. For
     * example, host "set" with token=abc stores "abc" and returns true, while any other host
     * returns false. The token is stored without being checked; it is verified later by
     * decodeDebugModeSettings.
     */
    private fun saveDebugModeSettingsFromIntent(intent: Intent, preferences: SharedPreferences): Boolean {
        val dataUri = intent.data
            ?: return false

        val action = dataUri.host
            ?: return false

        when (action) {
            "set" -> {
                val updatedSettingsToken = dataUri.getQueryParameter("token")
                if (updatedSettingsToken != null) {
                    preferences.edit().putString(PREF_KEY_DEBUG_MODE_JWT, updatedSettingsToken).commit()
                    return true
                }
            }
        }

        return false
    }

    data class DebugModeSettings(
        val expirationDate: Date,
        val debugModeEnabled: Boolean,
        val applicationId: String,
    ) {
        companion object {
            /**
             * A missing claim, or a claim of the wrong type, makes the constructor call or cast
             * throw, so the result is null.
             */
            fun from(jwt: Jws<Claims>): DebugModeSettings? {
                return try {
                    DebugModeSettings(
                        expirationDate = jwt.payload.expiration,
                        debugModeEnabled = jwt.payload.get("debug_mode") as Boolean,
                        applicationId = jwt.payload.get("application_id") as String,
                    )
                } catch (e: Exception) {
                    Log.error(e)
                    null
                }
            }
        }
    }

    internal fun decodeDebugModeSettings(context: Context, token: String?): DebugModeSettings? {
        if (token == null) {
            return null
        }

        val jwt = decodeJwt(
            "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAETcbJ+RhP4jfCTYbjifETJ0LrozMy\nMT7DjbiuNP/2CqAPQQCVtd7DW5louXdVFwOVf8pLqNFFxFvgG0DpXusyfA==",
            token
        )
        val settings = jwt?.let { DebugModeSettings.from(it) }

        // A token issued for a different application id is rejected even when its signature is
        // valid.
        return settings?.takeIf { it.applicationId == context.packageName }
    }

    private const val PREF_KEY_DEBUG_MODE_JWT = "DebugMode.jwt"

    // Registers the Spongy Castle provider ("SC") used to decode the ECDSA public key.
    init {
        Security.addProvider(BouncyCastleProvider())
    }

}
