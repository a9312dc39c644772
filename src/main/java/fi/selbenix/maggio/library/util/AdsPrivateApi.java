/*
 * Reaches non-public AdManager members through reflection. Each public pair first looks up a
 * declared method by name and exact parameter types, then makes it accessible and invokes it.
 * createAdManager calls a static factory, so it passes null as the receiver, while the others
 * invoke on the given AdManager. Failures are rethrown wrapped in IllegalStateException, except in
 * invalidate, which only logs them.
 */
package fi.selbenix.maggio.library.util;

import android.app.Application;

import fi.selbenix.ads.AdManager;
import fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader;
import fi.selbenix.common.Log;
import fi.selbenix.common.StorageOption;
import fi.selbenix.common.interfaces.AppdataNetworking;

import java.io.File;
import java.lang.reflect.Method;

public class AdsPrivateApi {
    public static Method getAdManagerFactory() throws Exception {
        // getDeclaredMethod matches exact parameter types, so any change to the factory's
        // signature throws NoSuchMethodException here, and createAdManager rethrows it wrapped.
        return AdManager.class.getDeclaredMethod("create", Application.class, String.class, StorageOption.class, AppdataNetworking.class);
    }

    public static AdManager createAdManager(Application application, String applicationIdentifier, StorageOption storageOption, AppdataNetworking appdataNetworking) {
        try {
            Method adManagerFactory = getAdManagerFactory();
            adManagerFactory.setAccessible(true);
            return (AdManager) adManagerFactory.invoke(null, application, applicationIdentifier, storageOption, appdataNetworking);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Method getInvalidateMethod() throws Exception {
        return AdManager.class.getDeclaredMethod("invalidate");
    }

    public static void invalidate(AdManager adManager) {
        try {
            Method invalidateMethod = getInvalidateMethod();
            invalidateMethod.setAccessible(true);
            invalidateMethod.invoke(adManager);
        } catch (Exception e) {
            // The failure is logged and swallowed, so the caller carries on without knowing
            // whether the call ran.
            Log.error(e);
        }
    }

    public static Method getGetUserTokenMethod() throws Exception {
        return AdManager.class.getDeclaredMethod("getUserToken", IAnalyticsUserTokenDownloader.TokenListener.class);
    }

    public static void getUserToken(AdManager adManager, IAnalyticsUserTokenDownloader.TokenListener tokenListener) {
        try {
            Method getUserTokenMethod = getGetUserTokenMethod();
            getUserTokenMethod.setAccessible(true);
            getUserTokenMethod.invoke(adManager, tokenListener);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Method getGetMraidFileMethod() throws Exception {
        return AdManager.class.getDeclaredMethod("getMraidFile");
    }

    public static File getMraidFile(AdManager adManager) {
        // A null manager returns null before any reflective lookup instead of throwing.
        if (adManager == null) {
            return null;
        }
        try {
            Method getMraidFileMethod = getGetMraidFileMethod();
            getMraidFileMethod.setAccessible(true);
            return (File) getMraidFileMethod.invoke(adManager);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
