/*
 * Turns an entitlement JSON response into a DownloadInfo or one of two failure outcomes. parse
 * reads every field first. It accepts the result only when both URLs and the key are present, at
 * least one IV is set and both versions are at least 1; any other mix is reported as an invalid
 * entitlement. Malformed JSON or a malformed URL is logged and reported as a parsing failure.
 */
package fi.selbenix.editions.internal.entitlements

import fi.selbenix.common.Log
import fi.selbenix.common.extensions.nonEmptyString

import java.net.URL

import org.json.JSONObject

object DownloadInfoParser {

    fun parse(json: String): Result {
        try {
            with(JSONObject(json)) {
                val archiveUrl = nonEmptyString("archive_url")
                val metadataUrl = nonEmptyString("metadata_url")
                val variantName = nonEmptyString("variant_name")
                // optInt yields 0 for a missing or non-numeric value, so an absent version fails
                // the >= 1 check below.
                val metadataVersion = optInt("metadata_version")
                val archiveVersion = optInt("package_version")
                val iv = nonEmptyString("iv")
                val decryptKey = nonEmptyString("key")
                val dataIv = nonEmptyString("source_iv")

                // Only one of the two IVs is required: iv null with source_iv set still passes.
                return if (archiveUrl != null &&
                    metadataUrl != null &&
                    (iv != null || dataIv != null) &&
                    decryptKey != null &&
                    metadataVersion >= 1 &&
                    archiveVersion >= 1
                ) {
                    checkNotNull(decryptKey)
                    // The URL constructor throws on a malformed address, which lands in the catch
                    // below as ParsingFailed rather than InvalidEntitlement.
                    Result.Ok(
                        DownloadInfo(
                            archiveUrl = URL(archiveUrl),
                            metadataUrl = URL(metadataUrl),
                            variantName = variantName,
                            metadataVersion = metadataVersion,
                            archiveVersion = archiveVersion,
                            iv = iv,
                            decryptKey = decryptKey,
                            dataIv = dataIv,
                        )
                    )
                } else {
                    Result.InvalidEntitlement
                }
            }
        } catch (exc: Exception) {
            Log.error(exc)
            return Result.ParsingFailed
        }
    }

    /**
     * ParsingFailed means the body could not be read; InvalidEntitlement means it was read but
     * lacked required values.
     */
    sealed class Result {
        object ParsingFailed : Result()
        object InvalidEntitlement : Result()
        data class Ok(val downloadInfo: DownloadInfo) : Result()
    }
}
