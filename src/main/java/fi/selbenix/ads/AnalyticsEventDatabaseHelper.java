/*
 * Defines and manages the on-device SQLite database that holds queued analytics data: an event
 * table, a one-row user-token table, a network-event table and an ad-inventory-event table. The
 * constant holder classes supply the table and column names that both the schema SQL here and the
 * store's queries use. SQLiteOpenHelper calls onCreate for a new file and onUpgrade for an older
 * schema, and both reuse the same per-table builders. Each event table gets an insert trigger that
 * caps its size, and recreateDatabase deletes the file and opens a new one at the current schema.
 */
package fi.selbenix.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.Log;

import java.io.File;

class AnalyticsEventDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Supplies the database filename; the constructor reads it exactly once, so later changes to
     * what it returns have no effect on an existing helper.
     */
    public interface FilenameProvider {
        String getFilename();
    }

    /**
     * Event rows use the BaseColumns _ID as the event number; TOKEN stays NULL for events stored
     * before a user token is known.
     */
    public static class Event implements BaseColumns{
        static final String TABLE_NAME = "EVENTS";
        static final String COLUMN_NAME = "NAME";
        static final String COLUMN_PARAMETERS = "PARAMETERS";
        static final String COLUMN_DATE = "DATE";
        static final String COLUMN_TOKEN = "TOKEN";
    }

    /**
     * The token text is the primary key; the store keeps at most one row here by deleting before
     * each insert.
     */
    public static class Token implements BaseColumns {
        static final String TABLE_NAME = "TOKENSTORE";
        static final String COLUMN_TOKEN = "TOKEN";
    }

    public static class NetworkEvent implements BaseColumns {
        static final String TABLE_NAME = "NETWORKEVENT";

        static final String COLUMN_NAME = "NAME";
        static final String COLUMN_PARAMETERS = "PARAMETERS";
        static final String COLUMN_DATE = "DATE";
    }

    public static class AdInventoryEvent implements BaseColumns {
        static final String TABLE_NAME = "ADINVENTORYEVENT";

        static final String COLUMN_EVENT_TYPE = "EVENTTYPE";
        static final String COLUMN_PARAMETERS = "PARAMETERS";
        static final String COLUMN_DATE = "DATE";
    }

    /**
     * CURRENT is the schema version handed to SQLiteOpenHelper; a new version needs its own step
     * in onUpgrade, because onCreate builds every table directly.
     */
    public interface Versions {
        int LAUNCH = 1;
        int NETWORK_EVENTS = 2;
        int AD_INVENTORY = 3;
        int CURRENT = AD_INVENTORY;
    }

    /**
     * Only a suffix: the real filename is the app identifier, a dot, then this name.
     */
    static final String BASE_DATABASE_FILENAME = "richie-events.db";

    public AnalyticsEventDatabaseHelper(Context context, FilenameProvider fileNameProvider) {
        super(context, fileNameProvider.getFilename(), null, Versions.CURRENT);
    }

    /**
     * Removes only a database named by the default scheme, and returns Context.deleteDatabase's
     * result, which is false when no such file was deleted.
     */
    public static boolean deleteDatabase(Context context, String appIdentifier) {
        return context.deleteDatabase(getDefaultFilename(appIdentifier));
    }

    public static FilenameProvider getDefaultFilenameProvider(String appIdentifier) {
        return () -> getDefaultFilename(appIdentifier);
    }

    private static String getDefaultFilename(String appIdentifier) {
        // For example, an identifier "news" gives "news." followed by BASE_DATABASE_FILENAME.
        return appIdentifier + "." + BASE_DATABASE_FILENAME;
    }

    // Called when the database is created for the FIRST time. If a database
    // already exists on disk with the same DATABASE_NAME, this method will NOT
    // be called.

    @Override
    public void onCreate(SQLiteDatabase database) {
        // A fresh database is built straight at the CURRENT schema, so onUpgrade never runs for
        // it.
        createBaseTables(database);
        createNetworkEventsTable(database);
        createAdInventoryEventsTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.debug("upgrading event database from: " + oldVersion + " to " + newVersion);

        // Steps run in ascending order: from version 1 both newer tables are added, and from
        // version 2 only the ad inventory table is added.
        if (oldVersion < Versions.AD_INVENTORY) { // upgrading to version 3 if version is older than that.
            if (oldVersion < Versions.NETWORK_EVENTS) { // upgrading to version 2
                createNetworkEventsTable(database);
            }

            if (oldVersion < Versions.AD_INVENTORY) {
                createAdInventoryEventsTable(database);
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Opening a file whose stored version is higher than CURRENT therefore fails instead of
        // running with an unknown schema.
        throw new IllegalStateException ("Downgrades are not supported. Use AdManager.reset() if you need to downgrade.");
    }

    /**
     * Closes the caller's handle and deletes the file first, so the following getWritableDatabase
     * has to open a new file and runs onCreate on it; callers must drop the old handle.
     */
    public SQLiteDatabase recreateDatabase(SQLiteDatabase oldDatabase) {
        oldDatabase.close();

        String path = oldDatabase.getPath();
        File file = new File(path);
        SQLiteDatabase.deleteDatabase(file);

        SQLiteDatabase result = getWritableDatabase();
        // The returned handle must be a new object, not the closed one passed in.
        Assertions.assertTrue(oldDatabase != result);
        return result;
    }

    private static void createBaseTables(SQLiteDatabase database) {
        database.execSQL(
                "CREATE TABLE " + Event.TABLE_NAME + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + Event.COLUMN_NAME + " TEXT NOT NULL,"
                + Event.COLUMN_DATE + " TIMESTAMP NOT NULL,"
                + Event.COLUMN_PARAMETERS + " TEXT,"
                + Event.COLUMN_TOKEN + " TEXT"
                + ")"
        );

        database.execSQL(
                "CREATE TABLE " + Token.TABLE_NAME + " (" +
                Token.COLUMN_TOKEN + " TEXT PRIMARY KEY NOT NULL)"
        );

        // Only the event table gets a size trigger here; the token table has no trigger.
        createEventLimitTrigger(database, "events_limit", Event.TABLE_NAME, BaseColumns._ID);
    }

    // Keeps at most the 10000 newest rows in the given table.
    private static void createEventLimitTrigger(SQLiteDatabase database, String triggerName, String tableName, String idName) {
        StringBuilder sb = new StringBuilder();

        // The generated statement deletes every row whose id is at most the largest id minus
        // 10000. Example: an insert that gets id 10005 deletes ids 1 to 5 and leaves ids 6 to
        // 10005, which is 10000 rows. Ids are compared, not a row count, so gaps left by earlier
        // deletes mean fewer than 10000 rows can remain.
        sb.append("create trigger ");
        sb.append(triggerName);
        sb.append(" after insert on ");
        sb.append(tableName);
        sb.append(" begin delete from ");
        sb.append(tableName);
        sb.append(" where ");
        sb.append(idName);
        sb.append(" <= (select max(");
        sb.append(idName);
        sb.append(") from ");
        sb.append(tableName);
        sb.append(") - ");
        sb.append(10000);
        sb.append("; end;");

        database.execSQL(sb.toString());
    }

    private static void createNetworkEventsTable(SQLiteDatabase database) {
        database.execSQL(
                "CREATE TABLE " + NetworkEvent.TABLE_NAME + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + NetworkEvent.COLUMN_NAME + " TEXT NOT NULL,"
                + NetworkEvent.COLUMN_DATE + " TIMESTAMP NOT NULL,"
                + NetworkEvent.COLUMN_PARAMETERS + " TEXT"
                + ")"
        );

        // Each table needs its own trigger name, because SQLite trigger names are unique within a
        // database.
        createEventLimitTrigger(database, "network_events_limit", NetworkEvent.TABLE_NAME, BaseColumns._ID);
    }

    private static void createAdInventoryEventsTable(SQLiteDatabase database) {
        // Unlike the other two event tables, PARAMETERS is NOT NULL here, so inserts into this
        // table must always supply parameters.
        database.execSQL(
                "CREATE TABLE " + AdInventoryEvent.TABLE_NAME + " ("
                        + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + AdInventoryEvent.COLUMN_EVENT_TYPE + " TEXT NOT NULL,"
                        + AdInventoryEvent.COLUMN_DATE + " TIMESTAMP NOT NULL,"
                        + AdInventoryEvent.COLUMN_PARAMETERS + " TEXT NOT NULL"
                        + ")"
        );

        createEventLimitTrigger(database, "ad_inventory_events_limit", AdInventoryEvent.TABLE_NAME, BaseColumns._ID);
    }

}
