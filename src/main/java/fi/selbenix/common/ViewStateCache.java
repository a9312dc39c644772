/*
 * Keeps one lazily created value per View and forgets it when that view is detached from its
 * window.
 */
package fi.selbenix.common;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;

public final class ViewStateCache<T> {
    private final Map<View, T> cache = new LinkedHashMap<>();
    // Drops a view's cached state once the view is detached from its window
    private final View.OnAttachStateChangeListener listener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            ViewStateCache.this.cache.remove(v);
            v.removeOnAttachStateChangeListener(this);
        }
    };

    public final T getOrPut(View view, Function0<? extends T> factory) {
        Map<View, T> map = this.cache;
        T value = map.get(view);
        // A null from the factory is stored but reads back as missing, so the factory runs again
        // on the next call.
        if (value == null) {
            value = factory.invoke();
            // The shared listener removes the entry and itself on detach; a view that is never
            // attached keeps its entry.
            view.addOnAttachStateChangeListener(this.listener);
            map.put(view, value);
        }
        return value;
    }
}
