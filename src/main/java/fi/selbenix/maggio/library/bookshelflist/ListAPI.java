/*
 * Builds authorised HTTP request descriptions for a list service rooted at baseUrl; it does not
 * send them. Item requests address baseUrl/listId/itemId: PUT adds an item with optional JSON
 * properties and DELETE removes it. A GET on baseUrl alone fetches everything. Each request
 * carries a Bearer header built from a token fetched through jwtProvider at build time. Building
 * fails with AuthenticationNotFoundException when no token with a subject is available. Any
 * exception, checked ones such as MalformedURLException included, propagates unchanged through
 * rethrow.
 */
package fi.selbenix.maggio.library.bookshelflist;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;

import android.net.Uri;

import com.google.gson.Gson;

import fi.selbenix.common.rx.URLDownloadRequest;
import fi.selbenix.common.urldownload.ContentType;
import fi.selbenix.common.urldownload.URLDownload;
import fi.selbenix.maggio.library.entitlements.Jwt;

import java.net.URL;
import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.text.Charsets;

public final class ListAPI {
    private final String baseUrl;
    private final Gson gson;
    private final Function0<String> jwtProvider;
    /**
     * Parsed once from baseUrl so that each item request can append segments to a copy made with
     * buildUpon, without parsing again.
     */
    private final Uri uri;

    public ListAPI(String baseUrl, Gson gson, Function0<String> jwtProvider) {
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(gson, "gson");
        Intrinsics.checkNotNullParameter(jwtProvider, "jwtProvider");
        this.baseUrl = baseUrl;
        this.gson = gson;
        this.jwtProvider = jwtProvider;
        this.uri = Uri.parse(baseUrl);
    }

    /**
     * The token is requested on every call, so a refreshed token is used by the next request
     * built. A token whose decoded subject is null is treated like no token at all.
     */
    private final Map<String, String> headers() {
        try {
            Jwt jwt;
            String token = this.jwtProvider.invoke();
            if (token != null) {
                jwt = new Jwt(token);
            } else {
                jwt = null;
            }
            if (jwt != null) {
                if (jwt.getSub() == null) {
                    jwt = null;
                }
                if (jwt != null) {
                    // The result is a single-entry map: Authorization set to "Bearer " followed by
                    // jwt.getJwt().
                    return MapsKt.mapOf(new Pair("Authorization", "Bearer " + jwt.getJwt()));
                }
            }
            // Reached when the provider returns null or the token has no subject.
            throw new AuthenticationNotFoundException();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Uri.Builder.appendPath encodes each segment, so a listId or itemId containing a slash stays
     * a single path segment.
     */
    public final URLDownloadRequest addRequest(String listId, String itemId, Map<String, ? extends Object> content) {
        try {
            Map<String, String> headers;
            Intrinsics.checkNotNullParameter(listId, "listId");
            Intrinsics.checkNotNullParameter(itemId, "itemId");
            Intrinsics.checkNotNullParameter(content, "content");
            Uri.Builder buildUpon = this.uri.buildUpon();
            buildUpon.appendPath(listId);
            buildUpon.appendPath(itemId);
            Uri build = buildUpon.build();
            Intrinsics.checkNotNullExpressionValue(build, "build(...)");
            String urlString = build.toString();
            Intrinsics.checkNotNullExpressionValue(urlString, "toString(...)");
            // With an empty content map, the PUT has neither a body nor a content type; otherwise
            // it has both. Example: content {"page": 3} is sent as the UTF-8 bytes of
            // {"properties":{"page":3}} with ContentType.JSON.
            ContentType contentType = null;
            if (!content.isEmpty()) {
                contentType = ContentType.JSON;
            }
            Map body = MapsKt.mapOf(new Pair("properties", content));
            byte[] bodyBytes = null;
            if (!content.isEmpty()) {
                String json = this.gson.toJson(body);
                Intrinsics.checkNotNullExpressionValue(json, "toJson(...)");
                byte[] bytes = json.getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                bodyBytes = bytes;
            }
            URL url = new URL(urlString);
            URLDownload.RequestMethod requestMethod = URLDownload.RequestMethod.PUT;
            // Headers are built last, so a missing token is reported only after the URL has been
            // built.
            headers = headers();
            return new URLDownloadRequest(url, requestMethod, headers, null, false, contentType, bodyBytes);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Uses the same path as addRequest, but with DELETE and no body or content type.
     */
    public final URLDownloadRequest deleteRequest(String listId, String itemId) {
        try {
            Intrinsics.checkNotNullParameter(listId, "listId");
            Intrinsics.checkNotNullParameter(itemId, "itemId");
            Uri.Builder buildUpon = this.uri.buildUpon();
            buildUpon.appendPath(listId);
            buildUpon.appendPath(itemId);
            Uri build = buildUpon.build();
            Intrinsics.checkNotNullExpressionValue(build, "build(...)");
            String urlString = build.toString();
            Intrinsics.checkNotNullExpressionValue(urlString, "toString(...)");
            URL url = new URL(urlString);
            URLDownload.RequestMethod requestMethod = URLDownload.RequestMethod.DELETE;
            Map<String, String> headers = headers();
            return new URLDownloadRequest(url, requestMethod, headers, null, false, null, null);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final URLDownloadRequest getAllRequest() {
        try {
            // Targets baseUrl itself with no list or item segment, with the default method (GET).
            return new URLDownloadRequest(new URL(this.baseUrl), URLDownload.RequestMethod.GET, headers(), null, false, null, null);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable leaves unchanged, whether
        // checked or not. The declared RuntimeException is never returned; it only lets callers
        // write throw rethrow(...).
        throw (T) thrown;
    }
}
