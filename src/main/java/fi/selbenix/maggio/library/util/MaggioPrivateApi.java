/*
 * Sets a BookmarksGateway on a Maggio instance through its non-public setBookmarksGateway method,
 * which is found by reflection and made accessible before it is invoked.
 */
package fi.selbenix.maggio.library.util;

import kotlin.jvm.internal.Intrinsics;

import fi.selbenix.common.Log;
import fi.selbenix.maggio.reader.Maggio;
import fi.selbenix.maggio.reader.bookmarks.BookmarksGateway;

import java.lang.reflect.Method;


public final class MaggioPrivateApi {
    public static final Method getSetBookmarksGatewayMethod() throws Exception {
        return Maggio.class.getDeclaredMethod("setBookmarksGateway", BookmarksGateway.class);
    }

    public static final void injectBookmarksGateway(Maggio maggio, BookmarksGateway bookmarksGateway) {
        Intrinsics.checkNotNullParameter(maggio, "maggio");
        try {
            Method setBookmarksGatewayMethod = getSetBookmarksGatewayMethod();
            setBookmarksGatewayMethod.setAccessible(true);
            // bookmarksGateway is not null-checked, so a null is passed to the setter as is.
            setBookmarksGatewayMethod.invoke(maggio, bookmarksGateway);
        } catch (Exception e) {
            // Lookup and invocation failures are only logged, so the caller gets no sign that the
            // injection failed.
            Log.error(e);
        }
    }
}
