/*
 * Turns one OAuth2 configuration JSON object into a typed, immutable model of endpoints, client
 * credentials, flow, scope, an optional username source and extra request parameters. The
 * companion parse reads the flow first and then the required fields, returning null at the first
 * missing or invalid required value, usually after logging a warning. Optional sections fall back
 * to null, an empty map or a default. Each string sits in its own wrapper type, so the compiler
 * rejects passing a client id where a scope or secret is expected.
 */
package fi.selbenix.maggio.library.io.model

import fi.selbenix.common.Log
import fi.selbenix.common.extensions.ifNotNullOrBlank
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * revocationUrl is null when the JSON has no revocation URL. usernameSource is null when the
 * username section is absent or incomplete. extraParameters is empty when nothing usable was
 * given.
 */
internal data class OAuth2Config(
    val authorizationUrl: AuthUrl.Authorization,
    val revocationUrl: AuthUrl.Revocation?,
    val tokenUrl: AuthUrl.Token,
    val clientId: ClientId,
    val editionsDownloadToken: EditionsDownloadToken,
    val flow: Flow,
    val scope: Scope,
    val shouldUseNonce: Boolean,
    val usernameSource: Pair<UsernameToken, List<UsernamePathElement>>?,
    val extraParameters: Map<ExtraParameterName, ExtraParameterValue>,
) {

    sealed interface AuthUrl {

        val url: URL

        data class Authorization(override val url: URL) : AuthUrl

        data class Revocation(override val url: URL) : AuthUrl

        data class Token(override val url: URL) : AuthUrl
    }

    data class ClientId(val value: String)

    data class ClientSecret(val value: String)

    data class Scope(val value: String)

    /**
     * The value is compared with the JSON string. When the key is absent or blank, parse picks
     * ACCESS.
     */
    enum class EditionsDownloadToken(val value: String) {
        ACCESS("access"),
        ID("id"),
    }

    /**
     * Pkce carries no data. The authorization-code flow carries the client secret it needs.
     */
    sealed class Flow {

        data object Pkce : Flow()

        data class AuthorizationCode(val authorizationCodeFlow: AuthorizationCodeFlow) : Flow()
    }

    data class AuthorizationCodeFlow(
        val clientSecret: ClientSecret,
    )

    enum class UsernameToken(val value: String) {
        ACCESS("access"),
        ID("id"),
    }

    sealed class UsernamePathElement {

        data class Key(val key: String) : UsernamePathElement()

        data class Index(val index: Int) : UsernamePathElement()

        companion object {
            /**
             * String entries become keys and Int entries become indices, so ["claims", 0, "name"]
             * gives [Key("claims"), Index(0), Key("name")]. Any other element type makes the whole
             * result null. An empty array gives an empty list, not null.
             */
            fun parse(rawPath: JSONArray): List<UsernamePathElement>? {
                return mutableListOf<UsernamePathElement>().apply {
                    for (i in 0 until rawPath.length()) {
                        when (val pathElement = rawPath[i]) {
                            is String -> add(Key(pathElement))
                            is Int -> add(Index(pathElement))
                            else -> {
                                Log.warn { "Invalid path element: $pathElement" }
                                // apply is inline, so this returns null from parse itself and
                                // drops the partly built list.
                                return null
                            }
                        }
                    }
                }
            }
        }
    }

    data class ExtraParameterName(val value: String)

    data class ExtraParameterValue(val value: String)

    companion object {
        fun parse(json: JSONObject): OAuth2Config? {
            // A return inside these run blocks leaves the companion parse, not the block, so a bad
            // flow ends parsing before any other field is read.
            val flow = run {
                val rawFlow = json.optJSONObject("flow") ?: run {
                    Log.warn { "Flow missing" }
                    return null
                }
                val rawFlowType = rawFlow.optString("type").ifNotNullOrBlank() ?: run {
                    Log.warn { "Flow type missing: $rawFlow" }
                    return null
                }
                // Only "pkce" and "authorization_code" are accepted. Any other type string makes
                // parse return null.
                when (rawFlowType) {
                    "pkce" -> Flow.Pkce

                    "authorization_code" -> {
                        // The authorization-code flow is rejected unless the flow object also
                        // holds a non-blank client_secret.
                        val clientSecret = rawFlow.optString("client_secret").ifNotNullOrBlank()?.let { secret ->
                            ClientSecret(secret)
                        } ?: run {
                            Log.warn { "Client secret missing missing: $rawFlow" }
                            return null
                        }
                        val authorizationCodeFlow = AuthorizationCodeFlow(
                            clientSecret = clientSecret
                        )
                        Flow.AuthorizationCode(authorizationCodeFlow)
                    }

                    else -> return null
                }
            }

            // The string goes straight to URL, so a non-blank but malformed value throws from
            // parse instead of returning null. The same holds for the token and revocation URLs.
            val authorizationUrl = json.optString("authorization_url").ifNotNullOrBlank()?.let { url ->
                AuthUrl.Authorization(URL(url))
            } ?: run {
                Log.warn { "Authorization URL missing" }
                return null
            }

            val clientId = json.optString("client_id").ifNotNullOrBlank()?.let { id ->
                ClientId(id)
            } ?: run {
                Log.warn { "Client id missing" }
                return null
            }

            val scope = json.optString("scope").ifNotNullOrBlank()?.let { scope ->
                Scope(scope)
            } ?: run {
                Log.warn { "Scope missing" }
                return null
            }

            val tokenUrl = json.optString("token_url").ifNotNullOrBlank()?.let { url ->
                AuthUrl.Token(URL(url))
            } ?: run {
                Log.warn { "Token URL missing" }
                return null
            }

            // Absent or blank means ACCESS. "id" gives ID, but an unknown value such as "refresh"
            // rejects the whole config.
            val editionsDownloadToken = json.optString("editions_download_token").ifNotNullOrBlank()?.let { token ->
                EditionsDownloadToken.entries
                    .firstOrNull { it.value == token }
                    ?: run {
                        Log.warn { "Invalid Editions download token: $token" }
                        return null
                    }
            } ?: EditionsDownloadToken.ACCESS

            // Revocation is optional, so a missing value leaves null and parsing continues.
            val revocationUrl = json.optString("revocation_url").ifNotNullOrBlank()?.let { url ->
                AuthUrl.Revocation(URL(url))
            }

            // optBoolean yields false when the key is missing or not a boolean.
            val shouldUseNonce = json.optBoolean("should_use_nonce")

            // Both parts are needed. An unknown token name or a bad path element logs a warning
            // and leaves usernameSource null, but the config is still returned.
            val usernameSource = json.optJSONObject("username")
                ?.let { usernameConfig ->
                    val token = usernameConfig.optString("token").ifNotNullOrBlank()?.let { token ->
                        UsernameToken.entries.firstOrNull { it.value == token }
                    }
                    val path = usernameConfig.optJSONArray("path")?.let(UsernamePathElement::parse)
                    if (token != null && path != null) {
                        token to path
                    } else {
                        Log.warn { "Failed to parse oauth2.username: must contain token (string) and path (array of strings/ints)" }
                        null
                    }
                }

            // Only objects of the form {"prompt":{"type":"fixed","value":"login"}} produce an
            // entry, here prompt mapped to login.
            val extraParameters = json.optJSONObject("extra_parameters")
                ?.let { extraParameters: JSONObject ->
                    mutableMapOf<ExtraParameterName, ExtraParameterValue>().apply {
                        // return@forEach skips just this key. Non-object entries, a missing type
                        // or a blank fixed value are dropped without a warning, and only an
                        // unknown type is logged.
                        extraParameters.keys().forEach { rawKey ->
                            val rawExtraParameter = extraParameters.optJSONObject(rawKey) ?: return@forEach
                            val type = rawExtraParameter.optString("type").ifNotNullOrBlank() ?: return@forEach
                            when (type) {
                                "fixed" -> {
                                    val value = rawExtraParameter.optString("value").ifNotNullOrBlank()
                                        ?: return@forEach
                                    this[ExtraParameterName(rawKey)] = ExtraParameterValue(value)
                                }

                                else -> Log.warn { "Unknown type: $type" }
                            }
                        }
                    }
                }
                .orEmpty()

            // Reached only when the flow, the authorization and token URLs, the client id and the
            // scope all parsed.
            return OAuth2Config(
                authorizationUrl = authorizationUrl,
                revocationUrl = revocationUrl,
                tokenUrl = tokenUrl,
                clientId = clientId,
                editionsDownloadToken = editionsDownloadToken,
                flow = flow,
                scope = scope,
                shouldUseNonce = shouldUseNonce,
                usernameSource = usernameSource,
                extraParameters = extraParameters,
            )
        }
    }
}
