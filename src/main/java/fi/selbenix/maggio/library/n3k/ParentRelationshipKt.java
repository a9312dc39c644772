package fi.selbenix.maggio.library.n3k;

import fi.selbenix.common.Log;
import fi.selbenix.maggio.library.news.NewsArticle;
import fi.selbenix.maggio.library.news.NewsItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

/**
 * Builds and prunes parent-child links between news articles.
 */
public final class ParentRelationshipKt {
    // Appends every article as a child of the articles whose publisher id equals its parent.
    public static final List<NewsItem> collectChildren(List<? extends NewsItem> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        ArrayList arrayList = new ArrayList();
        Iterator<? extends NewsItem> it = items.iterator();
        while (true) {
            NewsArticle newsArticle = null;
            if (!it.hasNext()) {
                break;
            }
            NewsItem item = it.next();
            if (item instanceof NewsArticle) {
                newsArticle = (NewsArticle) item;
            }
            if (newsArticle != null) {
                arrayList.add(newsArticle);
            }
        }
        // Groups articles by publisher id. Several articles can share an id, and each of them
        // receives the child.
        Map linkedHashMap = new LinkedHashMap();
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            Object next = it2.next();
            Object publisherId = ((NewsArticle) next).getPublisherId();
            Object obj = linkedHashMap.get(publisherId);
            if (obj == null) {
                obj = new ArrayList();
                linkedHashMap.put(publisherId, obj);
            }
            ((List) obj).add(next);
        }
        Iterator<? extends NewsItem> it3 = items.iterator();
        while (true) {
            if (!it3.hasNext()) {
                break;
            }
            NewsItem newsItem2 = it3.next();
            NewsArticle newsArticle2;
            if (newsItem2 instanceof NewsArticle) {
                newsArticle2 = (NewsArticle) newsItem2;
            } else {
                newsArticle2 = null;
            }
            // Only articles whose parent id matches some article in the list are linked.
            // Non-articles and orphans are skipped.
            String parent = newsArticle2 != null ? newsArticle2.getParent() : null;
            List list = (List) linkedHashMap.get(parent);
            if (!(newsArticle2 == null || parent == null || list == null)) {
                // The link is skipped when the article or any of its descendants already has the
                // parent's id, because it would close a cycle. Example: A(parent b) and B(parent
                // a). A is appended to B; then B, whose child A has id a, is refused.
                if (containsChild(newsArticle2, parent)) {
                    Log.warn("Circular parent-child relationship between " + newsArticle2.getPublisherId() + " and " + parent + ", breaking it");
                } else {
                    Iterator it4 = list.iterator();
                    while (it4.hasNext()) {
                        NewsArticle newsArticle3 = (NewsArticle) it4.next();
                        Iterable children = newsArticle3.getChildren();
                        NewsArticle newsArticle4 = null;
                        if (children != null) {
                            Iterator it5 = children.iterator();
                            while (true) {
                                if (it5.hasNext()) {
                                    Object next2 = it5.next();
                                    // Matching uses equals, so a child that is already present is
                                    // not appended twice and repeated calls add no duplicates.
                                    if (Intrinsics.areEqual((NewsArticle) next2, newsArticle2)) {
                                        newsArticle4 = (NewsArticle) next2;
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                        if (newsArticle4 == null) {
                            newsArticle3.appendChild(newsArticle2);
                        }
                    }
                }
            }
        }
        // Returns the same list instance. Only the articles' children have been changed.
        return (List<NewsItem>) items;
    }

    /**
     * True if the article itself or any article below it has the id. Recursion ends only if the
     * tree has no cycles.
     */
    public static final boolean containsChild(NewsArticle newsArticle, String publishedId) {
        Intrinsics.checkNotNullParameter(newsArticle, "article");
        Intrinsics.checkNotNullParameter(publishedId, "publishedId");
        if (Intrinsics.areEqual(newsArticle.getPublisherId(), publishedId)) {
            return true;
        }
        Iterable children = newsArticle.getChildren();
        if (children == null) {
            children = EmptyList.INSTANCE;
        }
        Iterator it = children.iterator();
        while (it.hasNext()) {
            if (containsChild((NewsArticle) it.next(), publishedId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops every top-level article whose originalIndex appears among the articles collected for a
     * top-level item. Example: [A(0) with child B(1), B(1)] gives [A]. Non-articles are always
     * kept, and order is preserved.
     */
    public static final List<NewsItem> removeTopLevelDuplicatesOfChildItems(List<? extends NewsItem> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        ArrayList arrayList = new ArrayList();
        for (NewsItem newsItem2 : items) {
            NewsArticle newsArticle = newsItem2 instanceof NewsArticle ? (NewsArticle) newsItem2 : null;
            arrayList.addAll(childrenOfTopLevelItem(newsArticle));
        }
        ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            arrayList2.add(Integer.valueOf(((NewsArticle) it.next()).getOriginalIndex()));
        }
        // Identity here is originalIndex, not equals. A set gives constant-time membership checks.
        Set set = CollectionsKt.toSet(arrayList2);
        ArrayList arrayList3 = new ArrayList();
        Iterator<? extends NewsItem> it2 = items.iterator();
        while (it2.hasNext()) {
            NewsItem next = it2.next();
            NewsArticle newsArticle2;
            if (next instanceof NewsArticle) {
                newsArticle2 = (NewsArticle) next;
            } else {
                newsArticle2 = null;
            }
            if (newsArticle2 == null || !set.contains(Integer.valueOf(newsArticle2.getOriginalIndex()))) {
                arrayList3.add(next);
            }
        }
        return arrayList3;
    }

    private static final List<NewsArticle> descendantsOf(NewsItem newsItem) {
        NewsArticle newsArticle;
        if (!(newsItem instanceof NewsArticle)) {
            newsArticle = null;
        } else {
            newsArticle = (NewsArticle) newsItem;
        }
        List list = EmptyList.INSTANCE;
        if (newsArticle == null) {
            return list;
        }
        Iterable<NewsArticle> children = newsArticle.getChildren();
        if (children != null) {
            list = new ArrayList();
            for (NewsArticle newsArticle2 : children) {
                CollectionsKt.addAll(list, descendantsOf(newsArticle2));
                list.add(newsArticle2);
            }
        }
        return list;
    }

    /**
     * Returns an empty list for non-articles and for articles without children. Direct children
     * come after the results of descendantsOf.
     */
    private static final List<NewsArticle> childrenOfTopLevelItem(NewsItem newsItem) {
        NewsArticle newsArticle;
        if (!(newsItem instanceof NewsArticle)) {
            newsArticle = null;
        } else {
            newsArticle = (NewsArticle) newsItem;
        }
        List list = EmptyList.INSTANCE;
        if (newsArticle == null) {
            return list;
        }
        List children = newsArticle.getChildren();
        if (children == null) {
            children = list;
        }
        Iterable<NewsArticle> children2 = newsArticle.getChildren();
        if (children2 != null) {
            list = new ArrayList();
            for (NewsArticle newsArticle2 : children2) {
                CollectionsKt.addAll(list, descendantsOf(newsArticle2));
            }
        }
        return CollectionsKt.plus(list, children);
    }
}
