package fi.selbenix.maggio.library.news.cache;

import fi.selbenix.common.Log;
import fi.selbenix.richiesqlite3.database.sqlite.SQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class NewsCacheDatabaseKt {
    /**
     * Runs transaction inside a database transaction. On any Exception the work is rolled back
     * and the exception logged and thrown on to the caller.
     */
    public static final void withTransaction(SQLiteDatabase database, Function0 transaction) {
        Intrinsics.checkNotNullParameter(database, "<this>");
        Intrinsics.checkNotNullParameter(transaction, "transaction");
        database.beginTransaction();
        try {
            transaction.invoke();
            // This is reached only if invoke returned normally.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.error(e);
            throw e;
        } finally {
            database.endTransaction();
        }
    }
}
