package fi.selbenix.common.utils

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationManagerCompat
import android.view.Display
import android.view.WindowManager

object AndroidVersionUtils {
    /** The app's default preferences file, "<package>_preferences". */
    @JvmStatic
    fun legacyPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)

    @JvmStatic
    fun packageInfo(context: Context): PackageInfo =
        context.packageManager.getPackageInfo(context.packageName, 0)

    /** True when the active network is connected or connecting. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isInternetConnectionAvailable(connectivityManager: ConnectivityManager): Boolean =
        connectivityManager.activeNetworkInfo?.isConnectedOrConnecting == true

    /** The default display of the context's window manager, or null when it has none. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun display(context: Context): Display? =
        (context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay

    /** A handler on the main looper. */
    @JvmStatic
    fun mainLooperHandler(): android.os.Handler = android.os.Handler(android.os.Looper.getMainLooper())

    /** A handler on the calling thread's looper, or on the main looper when the thread has none. */
    @JvmStatic
    fun currentLooperHandler(): Handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())

    /** False when the user has turned the app's notifications off. */
    @JvmStatic
    fun areNotificationsEnabled(context: Context): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()
}
