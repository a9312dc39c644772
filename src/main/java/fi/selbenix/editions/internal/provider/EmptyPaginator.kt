/*
 * A paginator with no rows: each next() call at once reports a last page holding no editions.
 */
package fi.selbenix.editions.internal.provider

import fi.selbenix.editions.Page
import fi.selbenix.editions.Paginator

class EmptyPaginator : Paginator {
    override fun next(callback: (Result<Page>) -> Unit) {
        callback(Result.success(Page(false, emptyList())))
    }
}
