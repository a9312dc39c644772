/*
 * Collects the image display items of a list of positioned articles, searching depth first through
 * styling items' children so nested images come out in item order.
 */
package fi.selbenix.maggio.library.n3k;

import androidx.annotation.NonNull;
import kotlin.NoWhenBranchMatchedException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class FeedStylingControllerKt {

    /**
     * @param from Must be non-null
     */
    @NonNull
    private static List<DisplayItem.Image> findDisplayItemImages(@NonNull List<? extends DisplayItem> from) {
        List<DisplayItem.Image> images = new ArrayList<DisplayItem.Image>();
        for (DisplayItem displayItem : from) {
            List<DisplayItem.Image> found;
            if (displayItem instanceof DisplayItem.Image) {
                found = Collections.singletonList((DisplayItem.Image) displayItem);
            } else if (displayItem instanceof DisplayItem.Styling) {
                // Styling items contribute the images found by recursing into their children, at
                // any depth.
                found = findDisplayItemImages(((DisplayItem.Styling) displayItem).getChildren());
            } else if (displayItem instanceof DisplayItem.Rectangle || displayItem instanceof DisplayItem.Text || displayItem instanceof DisplayItem.Spacer) {
                found = Collections.emptyList();
            } else {
                // Any other DisplayItem subtype throws, so each new subtype needs its own branch
                // here.
                throw new NoWhenBranchMatchedException();
            }
            images.addAll(found);
        }
        return images;
    }

    /**
     * @param articles Must be non-null
     */
    @NonNull
    static List<DisplayItem.Image> findImages(@NonNull List<PositionedArticle> articles) {
        // Sized to the article count, because each article contributes exactly one top-level
        // display item.
        List<DisplayItem> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(articles, 10));

        for (PositionedArticle article : articles) {
            list.add(article.getPositionedItem().getDisplayItem());
        }

        return findDisplayItemImages(list);
    }
}
