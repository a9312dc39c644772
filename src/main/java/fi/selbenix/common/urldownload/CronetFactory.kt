/*
 * Builds a CronetEngine, preferring the Play Services Cronet provider and falling back to the
 * bundled JavaCronetProvider when installing it fails. The install outcome is cached in
 * usePlayCronetEngine by the first call, so later calls reuse it without retrying the install.
 * Because create is synchronized, concurrent callers cannot race on that cache. Unless skipPinning
 * is set, the engine pins one shared key set for two hosts, and an optional CacheConfig adds an
 * on-disk HTTP cache.
 */
package fi.selbenix.common.urldownload

import android.annotation.SuppressLint
import android.content.Context

import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.net.CronetProviderInstaller
import com.google.android.gms.tasks.Tasks

import fi.selbenix.common.Assertions
import fi.selbenix.common.Log

import java.io.File
import java.util.Calendar
import java.util.GregorianCalendar

import org.chromium.net.CronetEngine
import org.chromium.net.impl.JavaCronetProvider

/**
 * Factory for the [CronetEngine].
 *
 * It helps to configure the engine so we don't have to worry about it elsewhere.
 */
@SuppressLint("StaticFieldLeak")
object CronetFactory {

    private fun repairableMessage(): String {
        return "Google Play Services repairable. Not doing anything for now."
    }

    @JvmOverloads
    @Synchronized
    fun create(context: Context, skipPinning: Boolean, cacheConfig: CacheConfig? = null): CronetEngine {
        // Tasks.await below blocks until the provider install finishes, so this must run off the
        // main thread.
        Assertions.assertNotMainThread()

        // Null only before the first call. Any failure, including a repairable Play Services
        // error, stores false, so the Java provider is used for the rest of the process.
        val useGoogleCronetEngine = usePlayCronetEngine ?: try {
            Tasks.await(CronetProviderInstaller.installProvider(context))
            true
        } catch (t: Throwable) {
            Log.warn(t)
            if (t.cause is GooglePlayServicesRepairableException) {
                Log.debug(::repairableMessage)
            }
            false
        }.also { usePlayCronetEngine = it }

        val builder = (if (useGoogleCronetEngine) CronetEngine.Builder(context)
        else JavaCronetProvider(context).createBuilder())
            .enableHttp2(true)
            .enableBrotli(true)

        // Both hosts get the same key set and expiry, with subdomains included by the true flag.
        if (!skipPinning) {
            certificatePublicKeysMatchingFingerprints().also { keySet ->
                val expiry = GregorianCalendar(2100, Calendar.JANUARY, 1).time
                builder.addPublicKeyPins("vendor.example", keySet, true, expiry)
                builder.addPublicKeyPins("vendor-app.example", keySet, true, expiry)
            }
        }

        // The directory is created before Cronet is given it as storage path; cacheSize caps the
        // disk cache in bytes.
        cacheConfig?.apply {
            FileExtensionsKt.ensureDirExists(cacheDir)
            builder.setStoragePath(cacheDir.absolutePath)
            builder.enableHttpCache(CronetEngine.Builder.HTTP_CACHE_DISK, cacheSize)
        }

        return builder.build()
    }

    private var usePlayCronetEngine: Boolean? = null

    data class CacheConfig(
        val cacheDir: File,
        val cacheSize: Long,
    )
}
