/*
 * Calls non-public members of AdManager through Java reflection. Each wrapper looks up a declared
 * method by name and parameter types, marks it accessible, invokes it and casts the result. The
 * get…Method functions only do the lookup, and the wrappers call them again on every use, so
 * nothing is cached between calls. Every wrapper except invalidate turns a lookup, access,
 * invocation or cast failure into an IllegalStateException that wraps the original exception;
 * invalidate only logs it.
 */
package fi.selbenix.editions.internal.util

import android.app.Application
import fi.selbenix.ads.AdManager
import fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import fi.selbenix.common.interfaces.AppdataNetworking
import java.io.File
import java.lang.reflect.Method

object AdsPrivateApi {
    fun appdataNetworking(adManager: AdManager): AppdataNetworking {
        return try {
            val method = getAppdataNetworkingMethod()
            method.isAccessible = true
            method.invoke(adManager) as AppdataNetworking
        } catch (e: Exception) {
            throw IllegalStateException(e)
        }
    }

    fun createAdManager(
        application: Application,
        applicationIdentifier: String,
        dataDirLocation: StorageOption,
        appdataNetworking: AppdataNetworking,
    ): AdManager {
        return try {
            val method = getAdManagerFactory()
            method.isAccessible = true
            // The receiver is null because create is invoked as a static method. The arguments
            // must follow the parameter order declared in getAdManagerFactory, or invoke throws
            // and the call ends in IllegalStateException.
            method.invoke(null, application, applicationIdentifier, dataDirLocation, appdataNetworking) as AdManager
        } catch (e: Exception) {
            throw IllegalStateException(e)
        }
    }

    fun getAdManagerFactory(): Method =
        AdManager::class.java.getDeclaredMethod(
            "create",
            Application::class.java,
            String::class.java,
            StorageOption::class.java,
            AppdataNetworking::class.java,
        )

    fun getAppdataNetworkingMethod(): Method =
        AdManager::class.java.getDeclaredMethod("getAppdataNetworking")

    fun getGetMraidFileMethod(): Method =
        AdManager::class.java.getDeclaredMethod("getMraidFile")

    fun getGetUserTokenMethod(): Method =
        AdManager::class.java.getDeclaredMethod("getUserToken", IAnalyticsUserTokenDownloader.TokenListener::class.java)

    fun getInvalidateMethod(): Method =
        AdManager::class.java.getDeclaredMethod("invalidate")

    /**
     * A null manager returns null without any reflection. A non-null manager whose method returns
     * null or something other than a File fails the cast inside the try, so it ends in
     * IllegalStateException.
     */
    fun getMraidFile(manager: AdManager?): File? {
        if (manager == null) {
            return null
        }
        return try {
            val method = getGetMraidFileMethod()
            method.isAccessible = true
            method.invoke(manager) as File
        } catch (e: Exception) {
            throw IllegalStateException(e)
        }
    }

    fun getUserToken(
        adManager: AdManager,
        tokenListener: IAnalyticsUserTokenDownloader.TokenListener,
    ) {
        try {
            val method = getGetUserTokenMethod()
            method.isAccessible = true
            method.invoke(adManager, tokenListener)
        } catch (e: Exception) {
            throw IllegalStateException(e)
        }
    }

    /**
     * Unlike the other wrappers, a failure here is only logged and not rethrown, so the caller
     * carries on even when the call could not be made.
     */
    fun invalidate(adManager: AdManager) {
        try {
            val method = getInvalidateMethod()
            method.isAccessible = true
            method.invoke(adManager)
        } catch (e: Exception) {
            Log.error(e)
        }
    }
}
