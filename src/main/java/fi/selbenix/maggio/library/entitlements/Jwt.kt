/*
 * Reads the payload segment of a dot-separated JWT string and exposes its entitlement names,
 * expiry date, subject and raw payload JSON. All four properties are set once in the constructor.
 * They are left null when the token has fewer than two segments, or when the payload does not
 * parse or lacks an ent array.
 */
package fi.selbenix.maggio.library.entitlements

import android.util.Base64
import fi.selbenix.common.Log
import fi.selbenix.common.extensions.nonEmptyString
import fi.selbenix.common.utils.Tuple4
import org.json.JSONObject
import java.util.Date
import java.util.concurrent.TimeUnit

internal class Jwt(val jwt: String) {
    val entitlements: List<String>?
    val expiryDate: Date?
    val sub: String?
    val payloadJson: String?

    init {
        val jwtParts = jwt.split(".")
        // With fewer than two segments there is no payload; for example "abc" yields all nulls.
        val (entitlements, expiryDate, sub, payloadJson) = if (jwtParts.size < 2) {
            Tuple4<List<String>?, Date?, String?, String?>(null, null, null, null)
        } else {
            // Decoding happens outside the try, so an invalid Base64 payload segment throws from
            // the constructor instead of yielding nulls.
            val payloadJsonString =
                String(
                    Base64.decode(jwtParts[1], Base64.URL_SAFE),
                    Charsets.UTF_8,
                )

            try {
                val payload = JSONObject(payloadJsonString)
                // getJSONArray throws when ent is missing, and the catch then also discards exp
                // and sub.
                val ent = payload.getJSONArray("ent")

                val entitlements = (0 until ent.length()).map { ent.getString(it) }

                val exp = payload.optLong("exp", 0)
                // exp is in seconds since the epoch, so 1700000000 becomes 1700000000000 ms; a
                // missing or zero exp gives a null expiry.
                val expiryDate = if (exp > 0) Date(TimeUnit.SECONDS.toMillis(exp)) else null

                val sub = payload.nonEmptyString("sub")
                Tuple4<List<String>?, Date?, String?, String?>(entitlements, expiryDate, sub, payloadJsonString)
            } catch (e: Exception) {
                Log.warn(e)
                Tuple4<List<String>?, Date?, String?, String?>(null, null, null, null)
            }
        }
        this.entitlements = entitlements
        this.expiryDate = expiryDate
        this.sub = sub
        this.payloadJson = payloadJson
    }
}
