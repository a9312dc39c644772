/*
 * Pairs a feed article with its downloaded bytes. getArticle and extractArticle return the same
 * article, and the array is stored as passed.
 */
package fi.selbenix.maggio.library.news;

public final class NewsNetworkingArticleData {
    private final NewsArticleFeedArticle article;
    private final byte[] data;

    public NewsNetworkingArticleData(NewsArticleFeedArticle article, byte[] data) {
        this.article = article;
        this.data = data;
    }

    public final NewsArticleFeedArticle getArticle() {
        return this.article;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final NewsArticleFeedArticle extractArticle() {
        return this.article;
    }
}
