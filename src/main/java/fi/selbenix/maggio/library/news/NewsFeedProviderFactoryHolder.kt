package fi.selbenix.maggio.library.news

/** The app's one NewsFeedProviderFactory, set where the app builds it. */
object NewsFeedProviderFactoryHolder {
    @Volatile
    var factory: NewsFeedProviderFactory? = null
}
