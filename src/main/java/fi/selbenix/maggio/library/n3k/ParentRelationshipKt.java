/*
 * Builds a parent-child tree among news articles from each article's parent id, then removes from
 * the top level any article that has been nested. collectChildren groups articles by publisher id
 * and appends each child under every article carrying its parent's id. It changes those articles
 * in place, and containsChild keeps it from creating loops. removeTopLevelDuplicatesOfChildItems
 * drops top-level articles whose original index matches a nested descendant, gathered by the two
 * private helpers. The removal step sees only children already attached, so it has an effect once
 * links exist, for example after collectChildren.
 */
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

public final class ParentRelationshipKt {
    // Appends every article as a child of the articles whose publisher id equals its parent.
    public static final List<NewsItem> collectChildren(List<? extends NewsItem> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        // Non-article items are skipped here and stay untouched in the returned list.
        ArrayList articles = new ArrayList();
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
                articles.add(newsArticle);
            }
        }
        // Several articles can share a publisher id, so each id maps to a list; LinkedHashMap
        // keeps the ids in first-seen order.
        Map articlesById = new LinkedHashMap();
        Iterator articleIterator = articles.iterator();
        while (articleIterator.hasNext()) {
            Object article = articleIterator.next();
            Object publisherId = ((NewsArticle) article).getPublisherId();
            Object group = articlesById.get(publisherId);
            if (group == null) {
                group = new ArrayList();
                articlesById.put(publisherId, group);
            }
            ((List) group).add(article);
        }
        Iterator<? extends NewsItem> childIterator = items.iterator();
        while (true) {
            if (!childIterator.hasNext()) {
                break;
            }
            NewsItem childItem = childIterator.next();
            NewsArticle child;
            if (childItem instanceof NewsArticle) {
                child = (NewsArticle) childItem;
            } else {
                child = null;
            }
            // Example: article C with parent p1, where articles A and B both have publisher id p1,
            // is appended to both A and B.
            String parent = child != null ? child.getParent() : null;
            List parents = (List) articlesById.get(parent);
            // Articles with no parent, or whose parent id matches no article in the list, are left
            // unlinked.
            if (!(child == null || parent == null || parents == null)) {
                // True when the child itself or any of its descendants already has the parent's
                // id, including a child naming itself as parent, so linking would form a loop; the
                // link is skipped and a warning logged.
                if (containsChild(child, parent)) {
                    Log.warn("Circular parent-child relationship between " + child.getPublisherId() + " and " + parent + ", breaking it");
                } else {
                    Iterator parentIterator = parents.iterator();
                    while (parentIterator.hasNext()) {
                        NewsArticle parentArticle = (NewsArticle) parentIterator.next();
                        Iterable children = parentArticle.getChildren();
                        NewsArticle existingChild = null;
                        if (children != null) {
                            Iterator existingChildren = children.iterator();
                            while (true) {
                                if (existingChildren.hasNext()) {
                                    Object candidate = existingChildren.next();
                                    // Compared with equals, so a child equal to one already
                                    // present is not appended again, for example when
                                    // collectChildren runs twice on the same items.
                                    if (Intrinsics.areEqual((NewsArticle) candidate, child)) {
                                        existingChild = (NewsArticle) candidate;
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                        if (existingChild == null) {
                            parentArticle.appendChild(child);
                        }
                    }
                }
            }
        }
        // The input list itself is returned with its articles changed; no item is added or
        // removed.
        return (List<NewsItem>) items;
    }

    /**
     * Depth-first search of the article and all its descendants for the publisher id; the
     * recursion has no depth limit.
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
     * Matches by getOriginalIndex, not identity, so a top-level article is dropped when any nested
     * descendant has the same original index; non-article items are always kept and order is
     * preserved. Example: top-level A with child C, plus C at top level, gives just A, with C
     * still under it.
     */
    public static final List<NewsItem> removeTopLevelDuplicatesOfChildItems(List<? extends NewsItem> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        ArrayList children = new ArrayList();
        for (NewsItem item : items) {
            NewsArticle newsArticle = item instanceof NewsArticle ? (NewsArticle) item : null;
            children.addAll(childrenOfTopLevelItem(newsArticle));
        }
        ArrayList childIndices = new ArrayList(CollectionsKt.collectionSizeOrDefault(children, 10));
        Iterator it = children.iterator();
        while (it.hasNext()) {
            childIndices.add(Integer.valueOf(((NewsArticle) it.next()).getOriginalIndex()));
        }
        // A set gives fast lookups and absorbs repeated indices from an article nested under
        // several parents.
        Set childIndexSet = CollectionsKt.toSet(childIndices);
        ArrayList result = new ArrayList();
        Iterator<? extends NewsItem> itemIterator = items.iterator();
        while (itemIterator.hasNext()) {
            NewsItem next = itemIterator.next();
            NewsArticle article;
            if (next instanceof NewsArticle) {
                article = (NewsArticle) next;
            } else {
                article = null;
            }
            if (article == null || !childIndexSet.contains(Integer.valueOf(article.getOriginalIndex()))) {
                result.add(next);
            }
        }
        return result;
    }

    /**
     * Lists every descendant below the item, each child after its own descendants; a non-article
     * or an article without children gives an empty list.
     */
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
            for (NewsArticle child : children) {
                CollectionsKt.addAll(list, descendantsOf(child));
                list.add(child);
            }
        }
        return list;
    }

    /**
     * Returns the descendants of an article's children followed by its direct children, so A→B→C
     * gives [C, B]. The children are read twice, once for the recursion and once, defaulting to
     * empty, for the direct children appended at the end.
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
            for (NewsArticle child : children2) {
                CollectionsKt.addAll(list, descendantsOf(child));
            }
        }
        return CollectionsKt.plus(list, children);
    }
}
