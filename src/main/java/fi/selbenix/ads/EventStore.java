package fi.selbenix.ads;

import android.database.sqlite.SQLiteDatabase;

/**
 * Where ad analytics events are kept; AnalyticsEventStore keeps them in SQLite.
 */
interface EventStore {
    void execute(AsyncDatabaseRunnable asyncDatabaseRunnable);

    void addEvent(Event event);

    interface AsyncDatabaseRunnable {
        void run(SQLiteDatabase database);
    }
}
