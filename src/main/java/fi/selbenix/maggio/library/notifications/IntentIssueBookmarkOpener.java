/*
 * Reads an issue guid and page from an intent's extras and passes them to an
 * EditionBookmarkOpener. Callers can test an intent with checkIssueBookmarkFromIntent before
 * opening it.
 */
package fi.selbenix.maggio.library.notifications;

import android.content.Intent;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

final class IntentIssueBookmarkOpener {

    private final EditionBookmarkOpener editionBookmarkOpener;

    public IntentIssueBookmarkOpener() {
        this.editionBookmarkOpener = new EditionBookmarkOpener();
    }

    public final boolean checkIssueBookmarkFromIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return false;
        }
        // Both extras must be present as strings. The open method is looser and needs only the
        // guid.
        return extras.getString("issue-guid") != null && extras.getString("issue-page") != null;
    }

    public final void openIssueFromIntent(Intent intent) {
        String guid;
        int page;
        Intrinsics.checkNotNullParameter(intent, "intent");
        Bundle extras = intent.getExtras();
        // Without a guid string, nothing is opened.
        if (extras == null || (guid = extras.getString("issue-guid")) == null) {
            return;
        }
        // A missing page, or one that is not a decimal int, opens page 1.
        String pageString = extras.getString("issue-page");
        try {
            // A page of "0" or "-3" also parses and is passed on unchanged. Only text that fails
            // to parse falls back.
            page = pageString != null ? Integer.parseInt(pageString) : 1;
        } catch (NumberFormatException e) {
            page = 1;
        }
        this.editionBookmarkOpener.openIssue(guid, page);
    }
}
