package fi.selbenix.maggio.library.n3k;

import android.graphics.Paint;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.Intrinsics;

/**
 * Caches font metrics per FontDescriptor, so hits depend on FontDescriptor equality and hashing.
 */
public final class TypefaceMetrics {
    private final ConcurrentHashMap<FontDescriptor, Paint.FontMetrics> cache = new ConcurrentHashMap<>();

    public final Paint.FontMetrics metricsForFontDescriptor(FontDescriptor descriptor) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        Paint.FontMetrics fontMetrics = this.cache.get(descriptor);
        // The lookup and the put are not one atomic step. Concurrent misses may each build a
        // Paint, and the later put replaces the earlier entry.
        if (fontMetrics != null) {
            return fontMetrics;
        }
        Paint paint = new Paint();
        paint.setTypeface(descriptor.getTypeface());
        paint.setTextSize((float) descriptor.getSize());
        Paint.FontMetrics fontMetrics2 = paint.getFontMetrics();
        ConcurrentHashMap<FontDescriptor, Paint.FontMetrics> concurrentHashMap = this.cache;
        Intrinsics.checkNotNull(fontMetrics2);
        concurrentHashMap.put(descriptor, fontMetrics2);
        // Every caller receives the cached instance itself. Writing to its public fields changes
        // it for all later callers.
        return fontMetrics2;
    }
}
