/*
 * Exposes a feed section to expressions under two names. backgroundColor gives display color
 * variants built once in the constructor from the section's background color, and name gives the
 * section's name. With a null section the variants are built from a null color group and name
 * returns null.
 */
package fi.selbenix.maggio.library.n3k;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.maggio.library.news.NewsFeedSection;

import java.util.List;

public final class FeedSectionInfo implements EvaluationNamespace {
    private final NewsFeedSection feedSection;
    private final DisplayColorVariants colorVariants;

    public FeedSectionInfo(@Nullable NewsFeedSection feedSection) {
        this.feedSection = feedSection;
        colorVariants = DisplayColorVariants.Companion.fromColorGroup(feedSection != null ? feedSection.getBackgroundColor() : null);
    }

    @Override
    public @Nullable Object get(@NonNull String name) {
        if ("backgroundColor".equals(name)) {
            return colorVariants;
        } else if ("name".equals(name)) {
            if (feedSection != null) {
                return feedSection.getName();
            }
        }
        return null;
    }

    @Override
    public Object value(List<String> name) throws EvaluationError.EmptyName {
        return EvaluationNamespace.DefaultImpls.value(this, name);
    }
}
