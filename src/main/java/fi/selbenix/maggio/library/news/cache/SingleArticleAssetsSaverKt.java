/*
 * Returns a square whose side is the larger screen dimension; for example, a 1080x2400 display
 * gives 2400x2400, so a size fits in either orientation.
 */
package fi.selbenix.maggio.library.news.cache;

import android.content.Context;

import fi.selbenix.common.Helpers;
import fi.selbenix.common.IntSize;

import kotlin.jvm.internal.Intrinsics;

public final class SingleArticleAssetsSaverKt {
    public static final IntSize maxScreenSizeForNewsCache(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        IntSize screenSize = Helpers.getDisplayResolution(context);
        int max = Math.max(screenSize.getWidth(), screenSize.getHeight());
        return new IntSize(max, max);
    }
}
