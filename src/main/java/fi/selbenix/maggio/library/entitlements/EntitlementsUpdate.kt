/*
 * Outcome of an entitlements update: success carries an optional JWT string, failure an optional
 * error.
 */
package fi.selbenix.maggio.library.entitlements

sealed class EntitlementsUpdate {
    data class Success(val jwt: String?) : EntitlementsUpdate()
    data class Failure(val error: Throwable?) : EntitlementsUpdate()
}
