/*
 * Looks up a value by string key, ignoring case, by scanning the keys in the map's iteration
 * order. The result is null when no key matches or when the matched key maps to null.
 */
package fi.selbenix.common.utils;

import java.util.Iterator;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class MapExtensionsKt {
    public static final <T> T getCaseInsensitive(Map<String, ? extends T> map, String key) {
        Intrinsics.checkNotNullParameter(map, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        Iterator<String> it = map.keySet().iterator();
        String matchingKey;
        while (true) {
            if (!it.hasNext()) {
                matchingKey = null;
                break;
            }
            matchingKey = it.next();
            // Null keys are skipped. The first match wins, so with both "Id" and "ID" present, the
            // iteration order decides.
            if (matchingKey != null && matchingKey.equalsIgnoreCase(key)) {
                break;
            }
        }
        if (matchingKey != null) {
            return map.get(matchingKey);
        }
        return null;
    }
}
