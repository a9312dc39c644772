/*
 * Immutable holder for two untyped Function1 callbacks supplied by the caller. Both are returned
 * unchanged by their getters, and nothing here invokes them.
 */
package fi.selbenix.maggio.library.news;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public final class LocalAsyncImageProvider {
    private final Function1 existingImage;
    private final Function1 largestImageIgnoringQueryParameters;

    /**
     * A null for either argument throws at once through Intrinsics, so the getters never return
     * null.
     */
    public LocalAsyncImageProvider(Function1 existingImage, Function1 largestImageIgnoringQueryParameters) {
        Intrinsics.checkNotNullParameter(existingImage, "existingImage");
        Intrinsics.checkNotNullParameter(largestImageIgnoringQueryParameters, "largestImageIgnoringQueryParameters");
        this.existingImage = existingImage;
        this.largestImageIgnoringQueryParameters = largestImageIgnoringQueryParameters;
    }

    public final Function1 getExistingImage() {
        return existingImage;
    }

    public final Function1 getLargestImageIgnoringQueryParameters() {
        return largestImageIgnoringQueryParameters;
    }
}
