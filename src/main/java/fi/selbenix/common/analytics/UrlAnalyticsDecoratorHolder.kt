package fi.selbenix.common.analytics

/** Adds analytics parameters to the URLs that the app opens. */
fun interface UrlAnalyticsDecorator {
    fun decorateUrl(url: String): String
}

/** Holds the decorator that the host sets; URLs stay as they are until one is set. */
object UrlAnalyticsDecoratorHolder {
    private var decorator: UrlAnalyticsDecorator? = null

    @JvmStatic
    fun inject(decorator: UrlAnalyticsDecorator?) {
        this.decorator = decorator
    }

    @JvmStatic
    fun decorator(): UrlAnalyticsDecorator? = decorator
}
