/*
 * Stores analytics events in SQLite, tags each one with the user token, and hands out batches as
 * JSON for upload. Uploaded rows are then deleted by their highest event number. Database work and
 * the in-memory token stay on the background executor, while public entry points such as getEvents
 * and deleteEvents assert the main thread and forward their work there. Results and token
 * callbacks come back through the main executor. At startup the token is read from the database;
 * if none is stored, a download is started. A token that arrives is saved, copied onto events that
 * have none, and then passed to the waiting listeners.
 */
package fi.selbenix.ads;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader;
import fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader.TokenListener;
import fi.selbenix.common.Assertions;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.utils.RichieErrorReporting;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AnalyticsEventStore implements EventStore, IAnalyticsUserTokenDownloader.TokenListener {
    /**
     * Returned as highestEventNumber when there is nothing to delete; because row ids start at 1,
     * deleteEvents(NO_EVENTS) matches no rows.
     */
    final static int NO_EVENTS = -1;

    /**
     * Used as the SQL LIMIT on each batch read by createEvents.
     */
    private final static int EVENT_LIMIT = 500;
    /**
     * JSON key that carries the row _ID, which getEvents reads back from the last event.
     */
    private final static String EVENT_NUMBER_KEY = "eventNumber";

    /**
     * events is null when no token is available or building the JSON fails; highestEventNumber is
     * the value to pass to deleteEvents once the upload succeeds.
     */
    public static class EventsResult {
        final JSONObject events;
        final long highestEventNumber;

        public EventsResult(JSONObject events, long highestEventNumber) {
            this.events = events;
            this.highestEventNumber = highestEventNumber;
        }
    }

    public interface EventsResultListener {
        public void onResult(EventsResult eventsResult);
    }

    public interface CompletionListener {
        void onComplete();
    }

    private final Executor mMainExecutor;
    private final Executor mBackgroundExecutor;

    // Used for adding the correct user token to the database.
    private String mUserToken;
    // Used for the database filename and the uploaded events.
    private final String mRichieAppIdentifier;

    private final String mClientIdentifier;
    private final String mClientVersionName;
    private final String mClientVersionNumber;

    /**
     * Not final: clearEventStore replaces it with the handle of the recreated database.
     */
    private SQLiteDatabase mDatabase;
    private final AnalyticsEventDatabaseHelper mDatabaseHelper;
    private final IAnalyticsUserTokenDownloader mUserTokenDownloader;
    /**
     * Listeners waiting for a token download; it is only read or changed inside tasks run on the
     * main executor.
     */
    private final Set<IAnalyticsUserTokenDownloader.TokenListener> mTokenListeners = new HashSet<>();

    /**
     * Must run off the main thread because it opens the database and reads the stored token. It
     * registers itself as the downloader's listener before any fetch starts, so a result cannot be
     * missed.
     */
    public AnalyticsEventStore(Context context, Executor mainExecutor, Executor backgroundExecutor,
                               final String richieAppIdentifier, IAnalyticsUserTokenDownloader userTokenDownloader) {
        Assertions.assertNotMainThread();

        mDatabaseHelper = new AnalyticsEventDatabaseHelper(context, AnalyticsEventDatabaseHelper.getDefaultFilenameProvider(richieAppIdentifier));
        mDatabase = mDatabaseHelper.getWritableDatabase();
        mMainExecutor = mainExecutor;
        mBackgroundExecutor = backgroundExecutor;
        mRichieAppIdentifier = richieAppIdentifier;
        mUserTokenDownloader = userTokenDownloader;
        mUserTokenDownloader.setTokenListener(this);

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            mClientIdentifier = packageInfo.packageName;
            mClientVersionName = packageInfo.versionName;
            // versionCode is stored as decimal text, for example 42 becomes "42".
            mClientVersionNumber = "" + packageInfo.versionCode;
        } catch (Exception e) {
            Log.error("Could not get package information!");
            // Missing package info aborts construction, so the client fields are always set.
            throw new IllegalStateException(e);
        }

        // A token saved by an earlier run is reused; only when none is stored is a download
        // started, on the main executor.
        mUserToken = getUserTokenFromDatabase();
        if(mUserToken == null) {
            fetchUserToken();
        }
    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    @Override
    public void execute(AsyncDatabaseRunnable asyncDatabaseRunnable) {
        // The lambda reads mDatabase when it runs, so a task queued behind clearEventStore gets
        // the recreated database.
        mBackgroundExecutor.execute(() -> asyncDatabaseRunnable.run(mDatabase));
    }

    @Override
    public void addEvent(Event event) {
        Assertions.assertNotMainThread();

        Log.debug("Event: " + event);

        final ContentValues values = new ContentValues();
        values.put(AnalyticsEventDatabaseHelper.Event.COLUMN_NAME, event.nameJSON);
        values.put(AnalyticsEventDatabaseHelper.Event.COLUMN_PARAMETERS, event.parametersJSON);
        values.put(AnalyticsEventDatabaseHelper.Event.COLUMN_DATE, event.timestamp);
        // The token may still be null here; saveUserToken later fills those NULL values in.
        values.put(AnalyticsEventDatabaseHelper.Event.COLUMN_TOKEN, getUserToken());

        // insert returns -1 on failure, and then the event is only reported and not kept.
        if (mDatabase.insert(AnalyticsEventDatabaseHelper.Event.TABLE_NAME, null, values) == -1)
        {
            HashMap<String, String> events = new HashMap<>();
            events.put("Event", event.toString());
            RichieErrorReporting.INSTANCE.sendErrorReport("Could not add event", "Extra info", events);
        }
    }

    public void addEventInBackground(Event event) {
        Assertions.assertMainThread();

        mBackgroundExecutor.execute(() -> addEvent(event));
    }

    public void closeDatabase() {
        if (mDatabase.isOpen()) {
            mDatabase.close();
        }
    }

    public void clearEventStore() {
        clearEventStore(null);
    }

    public void clearEventStore(@Nullable final CompletionListener completionListener) {
        Assertions.assertMainThread();

        // The in-memory token is cleared because the token table is deleted with the file. No new
        // download is started here; the next getUserToken(listener) call starts one.
        mBackgroundExecutor.execute(() -> {
            setUserToken(null);
            mDatabase = mDatabaseHelper.recreateDatabase(mDatabase);

            if (completionListener != null) {
                mMainExecutor.execute(completionListener::onComplete);
            }
        });
    }

    public void deleteEvents(final long highestEventNumber) {
        Assertions.assertMainThread();
        mBackgroundExecutor.execute(() -> {
            // Deletes every event up to and including the given number. For example, after
            // uploading a batch that ended at 742, rows 1 to 742 go and rows inserted later stay.
            // VACUUM then shrinks the file.
            final String selection = AnalyticsEventDatabaseHelper.Event._ID + "<= ?";
            final String[] selectionArgs = { "" + highestEventNumber };
            final int rowsDeleted = mDatabase.delete(AnalyticsEventDatabaseHelper.Event.TABLE_NAME, selection, selectionArgs);
            Log.debug("Deleted row count: " + rowsDeleted);
            mDatabase.execSQL("VACUUM");
            Log.debug("Database cleanup done.");
        });
    }

    public void getEvents(final EventsResultListener eventsResultListener) {
        Assertions.assertMainThread();

        mBackgroundExecutor.execute(() -> {
            final String userToken = getUserToken();

            // Without a token no batch is built and the listener gets null and NO_EVENTS, so the
            // caller deletes nothing.
            if (userToken == null) {
                postEventsResult(new EventsResult(null, NO_EVENTS), eventsResultListener);
                RichieErrorReporting.INSTANCE.sendErrorReport("No token available when attempting to collect events.");
                return;
            }

            JSONArray events;
            try {
                events = createEvents();
            } catch (Exception e) {
                Log.error(e);
                RichieErrorReporting.INSTANCE.sendErrorReport(e);
                // A failed read still posts a result: an empty array that yields NO_EVENTS.
                events = new JSONArray();
            }

            JSONObject eventsObject = null;
            long highestEventNumber = NO_EVENTS;
            final JSONObject eventsJSON = new JSONObject();
            try {
                long lastEventNumber = NO_EVENTS;
                if (events.length() > 0) {
                    // Events should always come in order, so select the latest one to know the highest number.
                    JSONObject lastEvent = events.getJSONObject(events.length() - 1);
                    // Rows skipped by getEventFromDatabase below this number are also covered by
                    // the deleteEvents call that uses it.
                    lastEventNumber = lastEvent.getLong(EVENT_NUMBER_KEY);
                }
                eventsJSON.put("events", events);
                // Both fields are set only after put succeeds, so a JSON failure posts null and
                // NO_EVENTS together.
                eventsObject = eventsJSON;
                highestEventNumber = lastEventNumber;
            } catch (JSONException e) {
                Log.error(e);
                RichieErrorReporting.INSTANCE.sendErrorReport(e);
            }

            postEventsResult(new EventsResult(eventsObject, highestEventNumber), eventsResultListener);
        });

    }

    // Returns up to EVENT_LIMIT stored events, oldest first, to be sent to the backend
    private JSONArray createEvents() {
        final String selection = null;
        final String[] selectionArgs = null;
        final String groupBy = null;
        final String having = null;
        // Rows come ordered by ascending _ID. For example, with 1200 stored rows the first call
        // returns ids 1 to 500, and after deleteEvents(500) the next call returns ids 501 to 1000.
        final String orderBy = AnalyticsEventDatabaseHelper.Event._ID;
        final Cursor cursor = mDatabase.query(
                AnalyticsEventDatabaseHelper.Event.TABLE_NAME,
                null,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy,
                String.valueOf(EVENT_LIMIT)
        );

        JSONArray eventData = new JSONArray();
        boolean hasItem = cursor.moveToFirst();
        if (hasItem) {
            while (!cursor.isAfterLast()) {
                JSONObject eventDataFromCursor = getEventFromDatabase(cursor);

                // A row that cannot be turned into JSON is left out of the batch rather than
                // failing the whole batch.
                if (eventDataFromCursor != null) {
                    eventData.put(eventDataFromCursor);
                }

                cursor.moveToNext();
            }
        }

        cursor.close();
        return eventData;
    }

    private String getUserTokenFromDatabase() {
        // Reads at most one row, which is enough because saveUserToken keeps the table to a single
        // row.
        final Cursor cursor = mDatabase.query(
                AnalyticsEventDatabaseHelper.Token.TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null,
                "1");

        String userToken = null;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(AnalyticsEventDatabaseHelper.Token.COLUMN_TOKEN);
            userToken = cursor.getString(columnIndex);
        }
        cursor.close();

        return userToken;
    }

    /**
     * The token is read on the background executor, but the decision and the callback happen on
     * the main executor.
     */
    public void getUserToken(IAnalyticsUserTokenDownloader.TokenListener tokenListener) {
        Assertions.assertMainThread();

        mBackgroundExecutor.execute(() -> {
            String userToken = getUserToken();
            mMainExecutor.execute(() -> deliverOrRequestUserToken(userToken, tokenListener));
        });
    }

    private void deliverOrRequestUserToken(String userToken, TokenListener tokenListener) {
        if (userToken != null) {
            tokenListener.onReceivedToken(userToken);
        } else {
            mTokenListeners.add(tokenListener);
            mUserTokenDownloader.fetchUserToken();
        }
    }

    @Override
    public void onReceivedToken(String token) {
        // The token is persisted before the listeners are told, so the in-memory value is already
        // set by the time they run.
        mBackgroundExecutor.execute(() -> {
            saveUserToken(token);
            mMainExecutor.execute(() -> notifyTokenListeners(token));
        });
    }

    @Override
    public void onFailedTokenDownload() {
        // Failure is passed on as a null token, which notifyTokenListeners turns into
        // onFailedTokenDownload.
        mMainExecutor.execute(this::notifyFailedTokenDownload);
    }

    private void notifyFailedTokenDownload() {
        notifyTokenListeners(null);
    }

    private void notifyTokenListeners(@Nullable String userToken) {
        for (TokenListener listener : mTokenListeners) {
            if (userToken != null) {
                listener.onReceivedToken(userToken);
            } else {
                listener.onFailedTokenDownload();
            }
        }

        // Clearing after the loop means each queued listener is answered once.
        mTokenListeners.clear();
    }

    @WorkerThread
    private void saveUserToken(String token) {
        Assertions.assertNotMainThread();

        // The first token kept in memory wins; a later token is ignored until clearEventStore
        // resets it.
        if (getUserToken() != null) {
            // Token already received from another thread, skip adding
            return;
        }

        mDatabase.beginTransaction();
        try {
            // Insert token into the database
            final ContentValues tokenValues = new ContentValues();
            tokenValues.put(AnalyticsEventDatabaseHelper.Token.COLUMN_TOKEN, token);
            // Delete and insert happen in the same transaction, so the table never holds two
            // tokens and an error leaves the old row in place.
            mDatabase.delete(AnalyticsEventDatabaseHelper.Token.TABLE_NAME, null, null);
            mDatabase.insert(AnalyticsEventDatabaseHelper.Token.TABLE_NAME, null, tokenValues);

            // Apply the token to all unsent updates currently stored in the database.
            final ContentValues updateValues = new ContentValues();
            updateValues.put(AnalyticsEventDatabaseHelper.Event.COLUMN_TOKEN, token);
            // Backfills events stored before the token was known, which is what lets
            // getEventFromDatabase require a non-null token.
            final String where = AnalyticsEventDatabaseHelper.Event.COLUMN_TOKEN + " IS NULL";
            int count = mDatabase.update(AnalyticsEventDatabaseHelper.Event.TABLE_NAME, updateValues, where, null);
            Log.debug("Updated row count: " + count);
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Log.error(e);
            RichieErrorReporting.INSTANCE.sendErrorReport(e);
        } finally {
            // Without setTransactionSuccessful, which the catch path skips, endTransaction rolls
            // back both the token write and the backfill.
            mDatabase.endTransaction();
            // Always change the token in memory even if saving it to the database fails.
            setUserToken(token);
        }
    }

    private void postEventsResult(EventsResult eventsResult, EventsResultListener eventsResultListener) {
        mMainExecutor.execute(() -> eventsResultListener.onResult(eventsResult));
    }

    /**
     * mUserToken is read and written only off the main thread, through this setter and the getter
     * below.
     */
    private void setUserToken(String userToken) {
        Assertions.assertNotMainThread();

        mUserToken = userToken;
    }

    private String getUserToken() {
        Assertions.assertNotMainThread();

        return mUserToken;
    }

    @WorkerThread
    private void fetchUserToken() {
        // The downloader's fetch is always started on the main executor, even when it is requested
        // from a worker thread.
        mMainExecutor.execute(mUserTokenDownloader::fetchUserToken);
    }

    @Nullable
    private JSONObject getEventFromDatabase(Cursor cursor) {
        final long eventNumber = cursor.getLong(cursor.getColumnIndexOrThrow(AnalyticsEventDatabaseHelper.Event._ID));
        final String name = cursor.getString(cursor.getColumnIndexOrThrow(AnalyticsEventDatabaseHelper.Event.COLUMN_NAME));
        final long date = cursor.getLong(cursor.getColumnIndexOrThrow(AnalyticsEventDatabaseHelper.Event.COLUMN_DATE));
        final String parameters = cursor.getString(cursor.getColumnIndexOrThrow(AnalyticsEventDatabaseHelper.Event.COLUMN_PARAMETERS));
        final String token = cursor.getString(cursor.getColumnIndexOrThrow(AnalyticsEventDatabaseHelper.Event.COLUMN_TOKEN));

        Assertions.assertTrue(name != null);
        Assertions.assertTrue(token != null);

        final JSONObject eventJSON = new JSONObject();
        try {
            eventJSON.put("clientVersionName", mClientVersionName);
            eventJSON.put("clientVersionNumber", mClientVersionNumber);
            eventJSON.put("clientIdentifier", mClientIdentifier);
            eventJSON.put("clientTimeZoneOffset", getTimeZoneOffset());
            eventJSON.put("clientUploadTimestamp", Helpers.getDateAsSeconds());
            eventJSON.put("richieAppIdentifier", mRichieAppIdentifier);
            eventJSON.put("richieUserToken", token);
            eventJSON.put(EVENT_NUMBER_KEY, eventNumber);
            eventJSON.put("richieSDKVersion", "202404014");
            eventJSON.put("richieSDKPlatform", "android");
            eventJSON.put("timestamp", date);
            eventJSON.put("name", new JSONArray(name));

            if (parameters != null) {
                eventJSON.put("parameters", new JSONObject(parameters));
            }
        } catch (JSONException e) {
            Log.error(e);
            RichieErrorReporting.INSTANCE.sendErrorReport(e);
            return null;
        }

        return eventJSON;
    }

    private static int getTimeZoneOffset() {
        final TimeZone tz = TimeZone.getDefault();
        // getOffset gives milliseconds at the current instant, including daylight saving; for
        // UTC+2 that is 7200000, which becomes 7200 seconds.
        return tz.getOffset(new Date().getTime()) / 1000;
    }

}
