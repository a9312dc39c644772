/*
 * Turns a Uri's query string into a map from parameter name to value, in the order the names are
 * returned.
 */
package fi.selbenix.maggio.library.news.paywall;

import android.net.Uri;

import fi.selbenix.common.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class PurchaseFlowWebViewCallbacksKt {
    public static final Map<String, String> getQueryParameters(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "<this>");
        Set<String> set = null;
        try {
            // Android throws UnsupportedOperationException here for opaque URIs such as mailto
            // ones. The catch logs it and the method then returns null instead of an empty map.
            set = uri.getQueryParameterNames();
        } catch (Throwable th) {
            Log.warn(th);
        }
        if (set == null) {
            return null;
        }
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        for (String next : set) {
            // For a repeated name such as a=1&a=2, this gives only the first value, so the map
            // holds "a" mapped to "1".
            String queryParameter = uri.getQueryParameter(next);
            if (queryParameter != null) {
                Intrinsics.checkNotNull(next);
                linkedHashMap.put(next, queryParameter);
            }
        }
        return linkedHashMap;
    }
}
