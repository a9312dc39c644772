/*
 * Every change goes through the synchronized handle, and response callbacks take the same lock, so
 * state changes are serialized. A request is built first, then recorded as pending, and on its
 * answer the items change and the pending entry is removed. Each state that differs from the last
 * is emitted with both the old and new values, while failures only emit events and leave items
 * unchanged. The cache read starts during construction and events is a PublishSubject, so a
 * subscriber added after construction may miss that first update.
 */
package fi.selbenix.maggio.library.bookshelflist

import com.google.gson.Gson
import fi.selbenix.common.Log
import fi.selbenix.common.rx.DownloadError
import fi.selbenix.common.rx.URLDownloadRequest
import fi.selbenix.common.rx.URLSingleFactory
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.PublishSubject
import java.util.UUID

/**
 * One list of the list service (e.g. saved articles): adds and deletes items, fetches the lists,
 * keeps the last answer in a cache, and tells each new state and each failure through events.
 * The state shows pending adds and deletes at once (computedItems) until the server answers.
 */
class ListAPIService(
    private val listId: String,
    private val api: ListAPI,
    private val cache: ListAPICache,
    private val urlSingleFactory: URLSingleFactory,
    private val parser: ListAPIParser = ListAPIParser(Gson()),
) {
    private val eventSubject = PublishSubject.create<Event>()
    internal val events: Observable<Event> = eventSubject

    /**
     * Holds the confirmed items from the server or cache plus the pending operations. It is only
     * replaced through setState, so old and new states can be compared.
     */
    private var state = ListAPIState.empty

    init {
        handle(ListAPICommand.ReadCache)
    }

    fun add(itemId: String) = handle(ListAPICommand.Add(itemId))

    fun delete(itemId: String) = handle(ListAPICommand.Delete(itemId))

    fun update() = handle(ListAPICommand.StartUpdate)

    /**
     * The lock is reentrant, so the nested handle calls from succeeded and from the cache read's
     * callback do not deadlock.
     */
    @Synchronized
    private fun handle(command: ListAPICommand) {
        when (command) {
            is ListAPICommand.Add -> start(Operation.Add(command.itemId)) { api.addRequest(listId, command.itemId, emptyMap<String, Any>()) }
            is ListAPICommand.Delete -> start(Operation.Delete(command.itemId)) { api.deleteRequest(listId, command.itemId) }
            ListAPICommand.StartUpdate -> start(Operation.GetAll) { api.allRequest }
            is ListAPICommand.RemoveOperation ->
                setState(state.copy(pendingOperations = state.pendingOperations.filter { it.id != command.operationId }))
            is ListAPICommand.SaveAdded -> setState(state.copy(items = state.items + ListAPIItem(command.itemId)))
            is ListAPICommand.RemoveDelete -> setState(state.copy(items = state.items - ListAPIItem(command.itemId)))
            is ListAPICommand.UpdateWithItems -> setState(state.copy(items = command.items))
            is ListAPICommand.Cache -> cache.cache(command.data)
            // The subscription is not kept, and a missing or unreadable cache is only logged,
            // leaving the state empty. Cached data goes through the same itemsOf as a live answer.
            ListAPICommand.ReadCache -> cache.read().subscribe(
                { data -> handle(ListAPICommand.UpdateWithItems(itemsOf(data))) },
                { Log.debug("No list cache: $it") }
            ).let { }
        }
    }

    /**
     * Equal states emit nothing: with items {a}, a confirmed add of a leaves {a}, so that step
     * produces no event.
     */
    private fun setState(new: ListAPIState) {
        val old = state
        state = new
        if (old != new) eventSubject.onNext(Event.StateUpdate(old, new))
    }

    private fun start(operation: Operation, request: () -> URLDownloadRequest) {
        // With 20 requests in flight, a 21st is refused with TooManyOperations before it is built
        // or recorded, so it never appears in the state.
        if (state.pendingOperations.size >= MAX_PENDING_OPERATIONS) {
            eventSubject.onNext(Event.ServiceFailure(Failure.TooManyOperations(operation)))
            return
        }
        // A request that fails to build stops here before anything is pending, so no
        // RemoveOperation is needed. A missing user maps to AuthenticationRequired, and any other
        // exception maps to Unknown.
        val built = try {
            request()
        } catch (e: AuthenticationNotFoundException) {
            eventSubject.onNext(Event.ServiceFailure(Failure.AuthenticationRequired(operation)))
            return
        } catch (e: Exception) {
            eventSubject.onNext(Event.ServiceFailure(Failure.Unknown(operation, e)))
            return
        }
        // A fresh UUID for each request lets RemoveOperation drop exactly this entry even when two
        // operations on the same item are pending.
        val pending = IdentifiableOperation(operation, UUID.randomUUID())
        setState(state.copy(pendingOperations = state.pendingOperations + pending))
        // On success, the items change before the pending entry is removed, so the emitted states
        // never show an item as neither saved nor pending.
        urlSingleFactory.makeMemorySingle(built).subscribe({ response ->
            synchronized(this) {
                when (response.statusCode) {
                    in 200..299 -> succeeded(operation, String(response.bytes, Charsets.UTF_8))
                    // 401 and 403 both count as a sign-in failure. Any other non-2xx code, such as
                    // 500, becomes BadStatus carrying that code.
                    401, 403 -> eventSubject.onNext(Event.ServiceFailure(Failure.AuthenticationRequired(operation)))
                    else -> eventSubject.onNext(Event.ServiceFailure(Failure.BadStatus(operation, response.statusCode)))
                }
                handle(ListAPICommand.RemoveOperation(pending.id))
            }
        }, { error ->
            synchronized(this) {
                // Transport errors (DownloadError) are kept apart from all other errors, and in
                // both cases the pending entry is then removed.
                val failure = if (error is DownloadError) Failure.NetworkError(operation, error) else Failure.Unknown(operation, error)
                eventSubject.onNext(Event.ServiceFailure(failure))
                handle(ListAPICommand.RemoveOperation(pending.id))
            }
        }).let { }
    }

    private fun succeeded(operation: Operation, body: String) {
        when (operation) {
            is Operation.Add -> handle(ListAPICommand.SaveAdded(operation.itemId))
            is Operation.Delete -> handle(ListAPICommand.RemoveDelete(operation.itemId))
            // itemsOf runs before either handle call, so a body that fails to parse is neither
            // applied nor cached, and it ends as BadData.
            Operation.GetAll -> try {
                handle(ListAPICommand.UpdateWithItems(itemsOf(body)))
                handle(ListAPICommand.Cache(body))
            } catch (e: Exception) {
                eventSubject.onNext(Event.ServiceFailure(Failure.BadData(operation, e)))
            }
        }
    }

    /**
     * A valid body without this list id, or with no lists, yields an empty set, which clears the
     * items rather than failing. Only the item ids (the map keys) are kept.
     */
    private fun itemsOf(data: String): Set<ListAPIItem> =
        parser.parse(data).lists?.get(listId)?.keys?.map { ListAPIItem(it) }?.toSet() ?: emptySet()

    private companion object {
        const val MAX_PENDING_OPERATIONS = 20
    }
}
