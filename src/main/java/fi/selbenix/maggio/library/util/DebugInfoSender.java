/*
 * Opens an email composer prefilled with the app's debug info text, taken from the provider
 * registered in AppDebugInfoProviderHolder. Nothing happens when no provider is registered or when
 * it returns null text.
 */
package fi.selbenix.maggio.library.util;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import fi.selbenix.maggio.library.model.AppDebugInfoProvider;
import fi.selbenix.maggio.library.model.AppDebugInfoProviderHolder;


public final class DebugInfoSender {
    private final Context context;

    public DebugInfoSender(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    public final void sendDebugInfo() {
        AppDebugInfoProvider appDebugInfoProvider = AppDebugInfoProviderHolder.INSTANCE.getAppDebugInfoProvider();
        if (appDebugInfoProvider == null) {
            return;
        }
        String appInfo = appDebugInfoProvider.appInfo();
        if (appInfo == null) {
            return;
        }
        // SENDTO with a mailto data URI limits matching apps to email handlers; the recipient,
        // subject and debug text go in as standard extras.
        Intent intent = new Intent("android.intent.action.SENDTO");
        intent.setData(Uri.parse("mailto:support@company.example"));
        intent.putExtra("android.intent.extra.EMAIL", new String[]{"support@company.example"});
        intent.putExtra("android.intent.extra.SUBJECT", "Send debug info to developer");
        intent.putExtra("android.intent.extra.TEXT", appInfo);
        // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a context that is
        // not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.context.startActivity(intent);
    }
}
