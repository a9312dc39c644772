package fi.selbenix.maggio.reader;

import android.content.Context;
import android.view.Display;

import java.io.File;
import java.util.concurrent.Executors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.ads.AdManager;
import fi.selbenix.common.KeyValueStore;
import fi.selbenix.common.NormalClock;
import fi.selbenix.editions.internal.event.EventWriter;
import fi.selbenix.maggio.reader.bookmarks.BookmarksGateway;

/**
 * The e-paper reader's settings, one instance a process: configureInstance sets it up before an
 * edition opens; the SDK sets the rest by reflection (see MaggioPrivateApi).
 */
public final class Maggio {
    @Nullable
    private static Maggio instance;

    @NonNull private final AdManager adManager;
    @NonNull private final Display display;
    @NonNull private final Context context;
    @Nullable private BookmarksGateway bookmarksGateway;
    private boolean disablePreplacedAds;
    private boolean enableCrosswords;
    @Nullable private EventWriter eventWriter;

    private Maggio(@NonNull AdManager adManager, @NonNull Display display, @NonNull Context context) {
        this.adManager = adManager;
        this.display = display;
        this.context = context.getApplicationContext();
    }

    /** Sets up the reader; a later call replaces the instance. */
    public static synchronized void configureInstance(@NonNull AdManager adManager, @NonNull Display display, @NonNull Context context) {
        instance = new Maggio(adManager, display, context);
    }

    /** @throws IllegalStateException before configureInstance. */
    @NonNull
    public static synchronized Maggio getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Maggio.configureInstance has not been called");
        }
        return instance;
    }

    public static synchronized boolean isInstanceConfigured() {
        return instance != null;
    }

    private static synchronized void invalidateInstance() {
        instance = null;
    }

    private void setBookmarksGateway(@Nullable BookmarksGateway bookmarksGateway) {
        this.bookmarksGateway = bookmarksGateway;
    }

    private void setDisablePreplacedAds(boolean disable) {
        this.disablePreplacedAds = disable;
    }

    private void setEnableCrosswords(boolean enable) {
        this.enableCrosswords = enable;
    }

    @Nullable
    public BookmarksGateway getBookmarksGateway() {
        return bookmarksGateway;
    }

    /** Where the reader writes its analytics events (page views, opening and closing). */
    public void setEventWriter(@Nullable EventWriter eventWriter) {
        this.eventWriter = eventWriter;
    }

    @Nullable
    public EventWriter getEventWriter() {
        return eventWriter;
    }

    @Nullable
    private static KeyValueStore globalKeyValueStore;

    /**
     * The app-wide store that web pages (articles, paywall, privacy policy) write their global
     * parameters to, kept in the app's files as JSON; one instance a process.
     */
    @NonNull
    public static synchronized KeyValueStore getGlobalKeyValueStore(@NonNull Context context) {
        if (globalKeyValueStore == null) {
            File file = new File(context.getApplicationContext().getFilesDir(), "global_key_value_store.json");
            globalKeyValueStore = new KeyValueStore(file, Executors.newSingleThreadExecutor(), new NormalClock());
        }
        return globalKeyValueStore;
    }
}
