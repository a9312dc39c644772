package fi.selbenix.common.urldownload

/**
 * Like [setContentType] but for the 'Accept' header.
 */
fun URLDownload.setAccept(contentType: ContentType) {
    // Uses the same MIME string as the Content-Type helper, for example JSON gives
    // "application/json".
    setRequestHeader("Accept", contentType.typeName)
}

/**
 * Sets the `If-None-Match` header to the given `ETag` value.
 */
fun URLDownload.setIfNoneMatch(eTagValue: String) {
    // The value is sent unchanged, so any quotes must already be in eTagValue.
    setRequestHeader("If-None-Match", eTagValue)
}

fun URLDownload.setContentType(contentType: ContentType) {
    // Goes through setContentType on the download rather than a raw header.
    setContentType(contentType.typeName)
}
