/*
 * Static helpers for HTTP requests: one builds a Basic Authorization header value from
 * credentials, the other joins key/value pairs into a query string.
 */
package fi.selbenix.common.networking;

import android.util.Base64;

import fi.selbenix.common.extensions.QueryKeyValuePair;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class NetworkUtils {
    public static final String BASIC_AUTH_PREFIX = "Basic ";

    public static final String encodeBasicAuthorization(String username, String password) {
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(password, "password");
        // The credentials are joined with a colon and taken as UTF-8 bytes before encoding; for
        // example, user and pw become the bytes of user:pw.
        byte[] bytes = (username + ":" + password).getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        // NO_WRAP: the output has no line breaks and uses the standard base64 alphabet.
        return BASIC_AUTH_PREFIX + Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static final String queryStringFromQueryParams(List<QueryKeyValuePair> queryParams) {
        Intrinsics.checkNotNullParameter(queryParams, "queryParams");
        String query = "";
        for (QueryKeyValuePair pair : queryParams) {
            String key = pair.component1();
            String value = pair.component2();
            // Keys and values are appended as given, with no percent-encoding. An ampersand is
            // added once the string is non-empty, and a null value leaves the key bare:
            // (a,1),(b,null) gives a=1&b, and an empty list gives an empty string.
            query = query + (query.length() > 0 ? "&" : "") + key;
            if (value != null) {
                query = query + "=" + value;
            }
        }
        return query;
    }
}
