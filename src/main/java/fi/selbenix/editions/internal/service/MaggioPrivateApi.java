/*
 * Calls methods on Maggio through reflection. The getters look up a declared method by name and
 * parameter types, and each helper looks that method up again, makes it accessible and invokes it.
 * Any failure, whether a missing method or an exception thrown by the target, is caught and only
 * logged, so callers never learn that a call had no effect.
 */
package fi.selbenix.editions.internal.service;

import fi.selbenix.common.Log;
import fi.selbenix.maggio.reader.Maggio;
import fi.selbenix.maggio.reader.bookmarks.BookmarksGateway;

import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;

public final class MaggioPrivateApi {
    public static final Method getInvalidateInstanceMethod() throws Exception {
        // An empty parameter array selects the no-argument method; getDeclaredMethod searches
        // Maggio itself, not its superclasses, and throws NoSuchMethodException when nothing
        // matches.
        return Maggio.class.getDeclaredMethod("invalidateInstance", new Class[0]);
    }

    public static final Method getSetBookmarksGatewayMethod() throws Exception {
        return Maggio.class.getDeclaredMethod("setBookmarksGateway", BookmarksGateway.class);
    }

    public static final Method getSetDisablePreplacedAds() throws Exception {
        // Boolean.TYPE is primitive boolean, so a setter taking the boxed Boolean would not match.
        return Maggio.class.getDeclaredMethod("setDisablePreplacedAds", Boolean.TYPE);
    }

    public static final Method getSetEnableCrosswords() throws Exception {
        return Maggio.class.getDeclaredMethod("setEnableCrosswords", Boolean.TYPE);
    }

    public static final void injectBookmarksGateway(Maggio maggio, BookmarksGateway gateway) {
        Intrinsics.checkNotNullParameter(maggio, "maggio");
        try {
            Method setBookmarksGatewayMethod = getSetBookmarksGatewayMethod();
            // Needed because getDeclaredMethod can return non-public methods, which invoke
            // otherwise rejects with IllegalAccessException.
            setBookmarksGatewayMethod.setAccessible(true);
            // gateway is not null-checked, so a null gateway reaches the setter as is.
            setBookmarksGatewayMethod.invoke(maggio, gateway);
        } catch (Exception e) {
            Log.error(e);
        }
    }

    public static final void injectEnableCrosswords(Maggio maggio, boolean enable) {
        Intrinsics.checkNotNullParameter(maggio, "maggio");
        try {
            Method setEnableCrosswords = getSetEnableCrosswords();
            setEnableCrosswords.setAccessible(true);
            setEnableCrosswords.invoke(maggio, Boolean.valueOf(enable));
        } catch (Exception e) {
            Log.error(e);
        }
    }

    public static final void injectPreplacedAdsMode(Maggio maggio, boolean disable) {
        Intrinsics.checkNotNullParameter(maggio, "maggio");
        try {
            Method setDisablePreplacedAds = getSetDisablePreplacedAds();
            setDisablePreplacedAds.setAccessible(true);
            setDisablePreplacedAds.invoke(maggio, Boolean.valueOf(disable));
        } catch (Exception e) {
            Log.error(e);
        }
    }

    public static final void invalidateInstance() {
        try {
            Method invalidateInstanceMethod = getInvalidateInstanceMethod();
            invalidateInstanceMethod.setAccessible(true);
            // A null receiver works only for a static method; for an instance method, invoke
            // throws NullPointerException, which the catch below logs.
            invalidateInstanceMethod.invoke(null, new Object[0]);
        } catch (Exception e) {
            Log.error(e);
        }
    }
}
