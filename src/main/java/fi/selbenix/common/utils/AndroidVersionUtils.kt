package fi.selbenix.common.utils

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo

object AndroidVersionUtils {
    /** The app's default preferences file, "<package>_preferences". */
    @JvmStatic
    fun legacyPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)

    @JvmStatic
    fun packageInfo(context: Context): PackageInfo =
        context.packageManager.getPackageInfo(context.packageName, 0)
}
