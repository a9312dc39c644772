/*
 * Paginator that never yields data: each next call invokes the callback at once, on the calling
 * thread, with a successful Result holding a Page whose flag is false and whose list is empty.
 */
package fi.selbenix.editions.internal.provider;

import fi.selbenix.editions.Page;
import fi.selbenix.editions.Paginator;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;

public final class EmptyPaginator implements Paginator {
    @Override // fi.selbenix.editions.Paginator
    public void next(Function1 callback) {
        ResultKt.checkNotNullParameter(callback, "callback");
        Page page = new Page(false, EmptyList.INSTANCE);
        callback.invoke(new Result(page));
    }
}
