package fi.selbenix.maggio.library.util;

import kotlin.jvm.internal.Intrinsics;

import fi.selbenix.common.UnsafeCastKt;

import java.util.LinkedHashMap;
import java.util.Map;


/**
 * Process-wide one-shot handoff of objects between screens. The map is static and unsynchronised.
 */
public final class TemporaryObjectHolder {
    public static final TemporaryObjectHolder INSTANCE = new TemporaryObjectHolder();
    private static final Map<String, Object> objects = new LinkedHashMap<>();

    private TemporaryObjectHolder() {
    }

    public final void save(String key, Object value) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Saving null is ignored and leaves any earlier value under the key.
        if (value != null) {
            objects.put(key, value);
        }
    }

    /**
     * Removes the value as it returns it, so a second consume returns null. T is not checked here.
     */
    public final <T> T consume(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        Object removed = objects.remove(key);
        if (removed != null) {
            return (T) UnsafeCastKt.safeUncheckedCast(removed);
        }
        return null;
    }
}
