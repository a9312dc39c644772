/*
 * Keeps the set of saved article publisher ids and sends save and forget requests to
 * ListAPIService. Requests are fire-and-forget, and their results come back through
 * listService.events, which the init block subscribes to. A state update replaces the set that
 * articles publishes. An authentication failure emits on loginRequired, and any other failure may
 * post a localized toast. toggleArticle reads the latest set to choose between delete and add.
 */
package fi.selbenix.maggio.library.news.savedarticles

import android.widget.Toast
import fi.selbenix.common.Log
import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.bookshelflist.Event
import fi.selbenix.maggio.library.bookshelflist.Failure
import fi.selbenix.maggio.library.bookshelflist.ListAPIService
import fi.selbenix.maggio.library.bookshelflist.Operation
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.util.LocaleContextHolder
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.subjects.BehaviorSubject
import fi.selbenix.rxjava.subjects.PublishSubject

/**
 * A service for handling article saving.
 */
class SavedArticlesService(private val listService: ListAPIService) {
    private val disposeBag = CompositeDisposable()
    /**
     * A BehaviorSubject, so new subscribers get the latest set at once; it holds nothing until the
     * first StateUpdate.
     */
    private val statePublisher = BehaviorSubject.create<Set<String>>()
    /**
     * A PublishSubject, so only subscribers present at the time of the failure get the login
     * signal.
     */
    private val loginRequiredPublisher = PublishSubject.create<Unit>()

    val articles: CurrentValueObservable<Set<String>> = CurrentValueObservable(statePublisher)
    val loginRequired: Observable<Unit> get() = loginRequiredPublisher

    /**
     * Initiates forgetting the identified article.
     */
    fun forgetArticle(publisherId: String) {
        // Blank ids such as "" or "  " are ignored and no request is sent.
        if (publisherId.isBlank()) return
        listService.delete(publisherId)
    }

    /**
     * Initiates saving the identified article.
     */
    fun saveArticle(publisherId: String) {
        if (publisherId.isBlank()) return
        listService.add(publisherId)
    }

    /**
     * Initiates saving or forgetting the identified article.
     */
    fun toggleArticle(publisherId: String) {
        if (publisherId.isBlank()) return
        // Before the first state update the value is null, so the article counts as not saved and
        // a save is requested.
        if (articles.value?.contains(publisherId) == true) {
            forgetArticle(publisherId)
        } else {
            saveArticle(publisherId)
        }
    }

    init {
        listService.events.subscribeBy(
            onError = { err -> Log.error("List api service error", err) },
            onNext = { event ->
                when (event) {
                    is Event.ServiceFailure -> {
                        if (event.error is Failure.AuthenticationRequired) {
                            // Authentication failures show no toast; they only signal that a login
                            // is needed.
                            loginRequiredPublisher.onNext(Unit)
                        } else {
                            val message = event.error.toastTextFromFailure()
                            if (message != null) {
                                Provider.toastPoster.get()?.post(
                                    message,
                                    Toast.LENGTH_LONG
                                )
                            }
                        }
                    }
                    is Event.StateUpdate -> {
                        // The whole set is replaced with the ids of the computed items; it is not
                        // merged with the old set.
                        statePublisher.onNext(event.new.computedItems.map { it.id }.toSet())
                    }
                }
            }
        ).disposeIn(disposeBag)
    }

    /**
     * Initiates update of the list.
     */
    fun update() {
        listService.update()
    }

    /**
     * Builds "<what failed> <reason>"; for example, an Add that fails with NetworkError gives the
     * save-failed text followed by the network-error text.
     */
    private fun Failure.toastTextFromFailure(): String? {
        val context = LocaleContextHolder.localeContext
        val firstComponent = when (operation) {
            is Operation.Add -> context.getString(R.string.ui_news_saved_articles_save_failed)
            is Operation.Delete -> context.getString(R.string.ui_news_saved_articles_removal_failed)
            Operation.GetAll -> {
                // A failed GetAll while offline returns null, so no toast is posted.
                if (this is Failure.NetworkError) {
                    // do not complain if device is offline
                    return null
                }
                context.getString(R.string.ui_news_saved_articles_retrieval_failed)
            }
        }
        val secondComponent = when (this) {
            is Failure.TooManyOperations -> context.getString(R.string.ui_news_saved_articles_reason_busy)
            is Failure.NetworkError -> context.getString(R.string.ui_news_saved_articles_reason_network_error)
            else -> context.getString(R.string.ui_news_saved_articles_reason_internal_error)
        }
        return "$firstComponent $secondComponent"
    }
}
