package fi.selbenix.maggio.library.books

import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.common.Optional
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.io.model.AppConfig
import fi.selbenix.rxjava.Single

/**
 * The book library of the app: made once, when an app config with books_config is first seen
 * (LibraryActivity), and published in Provider.bookLibraryController (empty without books).
 */
object BooksGateway {
    @JvmStatic
    fun configure(appConfig: AppConfig?) {
        Provider.bookLibraryController.getOrSet {
            Optional(if (appConfig?.hasBooksConfig == true) BookLibraryController() else null)
        }
    }

    @JvmStatic
    fun bookLibraryController(): BookLibraryController? = Provider.bookLibraryController.get()?.value

    @JvmStatic
    fun hasBookLibraryControllerSingle(): Single<Boolean> = Provider.bookLibraryController.single.map { it.hasValue }
}
