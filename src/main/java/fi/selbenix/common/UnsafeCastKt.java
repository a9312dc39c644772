package fi.selbenix.common;

public final class UnsafeCastKt {
    /**
     * The cast is unchecked, so a wrong T fails only where the result is used as T.
     */
    public static final <T> T unsafeCast(Object obj) {
        return (T) obj;
    }

    public static final <T> T safeUncheckedCast(Object obj) {
        return obj == null ? null : (T) obj;
    }
}
