/*
 * Shared string constants that serve as keys.
 */
package fi.selbenix.maggio.library.util;

public final class TemporaryObjectHolderKt {
    public static final String KEY_CURRENTLY_OPEN_ARTICLE = "ArticleContext";
    public static final String KEY_OAUTH_SESSION_TYPE = "OauthSessionType";
}
