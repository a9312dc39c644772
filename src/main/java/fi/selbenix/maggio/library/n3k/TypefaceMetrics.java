/*
 * Caches font metrics per font descriptor, so a Paint is configured and measured once for each
 * distinct descriptor rather than on every request.
 */
package fi.selbenix.maggio.library.n3k;

import android.graphics.Paint;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class TypefaceMetrics {
    private final ConcurrentHashMap<FontDescriptor, Paint.FontMetrics> cache = new ConcurrentHashMap<>();

    public final Paint.FontMetrics metricsForFontDescriptor(FontDescriptor descriptor) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        // Descriptors hit the cache by equals and hashCode; the get and put are separate steps, so
        // concurrent misses for one descriptor can each build metrics, and the later put replaces
        // the earlier one.
        Paint.FontMetrics cached = this.cache.get(descriptor);
        if (cached != null) {
            return cached;
        }
        Paint paint = new Paint();
        paint.setTypeface(descriptor.getTypeface());
        // The size is narrowed to float because Paint takes its text size as a float.
        paint.setTextSize((float) descriptor.getSize());
        Paint.FontMetrics metrics = paint.getFontMetrics();
        this.cache.put(descriptor, metrics);
        return metrics;
    }
}
