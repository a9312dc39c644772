package fi.selbenix.maggio.library.news;

import java.util.Date;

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
        // The locale context is read once, when the object is built. Later locale changes don't
        // reach it.
        LocaleContext localeContext = LocaleContextHolder.INSTANCE.getLocaleContext();
        Intrinsics.checkNotNullExpressionValue(localeContext, "getLocaleContext(...)");
        this.localeContext = localeContext;
    }

    @Override
    public String formatDate(NewsArticle newsArticle) {
        Intrinsics.checkNotNullParameter(newsArticle, "article");
        Date str = newsArticle.date;
        DateFormatter dateFormatter = this.dateFormatter;
        String formattedDate = dateFormatter.getFormattedDate(str);
        String formattedDate2 = dateFormatter.getFormattedDate(newsArticle.getUpdatedDate());
        // Returns the single date when either date is missing or both format the same. Otherwise
        // both dates fill the "updated" placeholder.
        if (formattedDate == null) {
            return formattedDate2;
        }
        return (formattedDate2 == null || Intrinsics.areEqual(formattedDate, formattedDate2)) ? formattedDate : this.localeContext.getString(R.string.ui_article_news_updated_data_placeholder, formattedDate, formattedDate2);
    }

    public final DateFormatter getDateFormatter() {
        return dateFormatter;
    }
}
