package fi.selbenix.common.urldownload;

public final class URLDownloadExtensionsKt {
    /**
     * Like {@link #setContentType} but for the 'Accept' header.
     */
    public static void setAccept(URLDownload $this$setAccept, ContentType contentType) {
        // Uses the same MIME string as the Content-Type helper, for example JSON gives
        // "application/json".
        $this$setAccept.setRequestHeader("Accept", contentType.getTypeName());
    }

    /**
     * Sets the `If-None-Match` header to the given `ETag` value.
     */
    public static void setIfNoneMatch(URLDownload $this$setIfNoneMatch, String eTagValue) {
        // The value is sent unchanged, so any quotes must already be in eTagValue.
        $this$setIfNoneMatch.setRequestHeader("If-None-Match", eTagValue);
    }

    public static void setContentType(URLDownload $this$setContentType, ContentType contentType) {
        // Goes through setContentType on the download rather than a raw header.
        $this$setContentType.setContentType(contentType.getTypeName());
    }
}
