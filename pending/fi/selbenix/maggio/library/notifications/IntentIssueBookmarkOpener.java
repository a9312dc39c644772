package fi.selbenix.maggio.library.notifications;

import android.content.Intent;
import android.os.Bundle;

import kotlin.ResultKt;

/**
 * Reads an issue bookmark from notification extras and opens it through EditionBookmarkOpener.
 */
final class IntentIssueBookmarkOpener {

    private final EditionBookmarkOpener editionBookmarkOpener;

    public IntentIssueBookmarkOpener() {
        this.editionBookmarkOpener = new EditionBookmarkOpener();
    }

    public final boolean checkIssueBookmarkFromIntent(Intent intent) {
        ResultKt.checkNotNullParameter(intent, "intent");
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return false;
        }
        // Both the guid and the page must be present for this check to pass, even though opening
        // only needs the guid.
        return extras.getString("issue-guid") != null && extras.getString("issue-page") != null;
    }

    public final void openIssueFromIntent(Intent intent) {
        String string;
        int i;
        ResultKt.checkNotNullParameter(intent, "intent");
        Bundle extras = intent.getExtras();
        if (extras == null || (string = extras.getString("issue-guid")) == null) {
            return;
        }
        // The page must parse as a decimal int or parseInt throws. A missing page opens page 1.
        String pageString = extras.getString("issue-page");
        if (pageString != null) {
            i = Integer.parseInt(pageString);
        } else {
            i = 1;
        }
        this.editionBookmarkOpener.openIssue(string, i);
    }
}
