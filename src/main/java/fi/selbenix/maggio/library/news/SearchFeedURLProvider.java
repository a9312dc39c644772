/*
 * Builds a search-feed URL by putting the URL-encoded query into a template stored at
 * construction.
 */
package fi.selbenix.maggio.library.news;

import java.net.URLEncoder;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SearchFeedURLProvider {
    private final String urlTemplate;

    public SearchFeedURLProvider(String urlTemplate) {
        Intrinsics.checkNotNullParameter(urlTemplate, "urlTemplate");
        this.urlTemplate = urlTemplate;
    }

    public final String getUrl(String queryContent) {
        try {
            Intrinsics.checkNotNullParameter(queryContent, "queryContent");
            // Every {{query}} occurrence is replaced, matching case exactly. The query is
            // form-encoded as UTF-8, so "cats & dogs" becomes "cats+%26+dogs", and a template
            // without the placeholder comes back unchanged.
            return StringsKt.replace(this.urlTemplate, "{{query}}", URLEncoder.encode(queryContent, "utf-8"), false);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
