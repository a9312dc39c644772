/*
 * Builds the date text shown for a news article from its publication date and its updated date,
 * both passed through the same DateFormatter. The locale context is taken from the global holder
 * once, at construction, and reused for every call.
 */
package fi.selbenix.maggio.library.news;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.util.LocaleContext;
import fi.selbenix.maggio.library.util.LocaleContextHolder;

import kotlin.jvm.internal.Intrinsics;

public final class NewsArticleDateFormatter implements NewsArticleDateFormatting {
    private final DateFormatter dateFormatter;
    private final LocaleContext localeContext;

    public NewsArticleDateFormatter(DateFormatter dateFormatter) {
        Intrinsics.checkNotNullParameter(dateFormatter, "dateFormatter");
        this.dateFormatter = dateFormatter;
        LocaleContext localeContext = LocaleContextHolder.INSTANCE.getLocaleContext();
        Intrinsics.checkNotNullExpressionValue(localeContext, "getLocaleContext(...)");
        this.localeContext = localeContext;
    }

    @Override
    public String formatDate(NewsArticle newsArticle) {
        Intrinsics.checkNotNullParameter(newsArticle, "article");
        // For example, dates that format as A and B produce the placeholder filled with A and then
        // B. If only the updated date formats, that alone is returned, and if neither does, the
        // result is null.
        String formattedDate = this.dateFormatter.getFormattedDate(newsArticle.date);
        String formattedUpdatedDate = this.dateFormatter.getFormattedDate(newsArticle.getUpdatedDate());
        // Returns the single date when either date is missing or both format the same. Otherwise
        // both dates fill the "updated" placeholder.
        if (formattedDate == null) {
            return formattedUpdatedDate;
        }
        return (formattedUpdatedDate == null || Intrinsics.areEqual(formattedDate, formattedUpdatedDate)) ? formattedDate : this.localeContext.getString(R.string.ui_article_news_updated_data_placeholder, formattedDate, formattedUpdatedDate);
    }

    public final DateFormatter getDateFormatter() {
        return dateFormatter;
    }
}
