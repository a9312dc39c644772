/*
 * Thin Context extensions. Each delegates to AndroidVersionUtils except applicationInfo, which
 * asks the package manager directly.
 */
package fi.selbenix.common.utils

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.Display

/** Context forms of [AndroidVersionUtils]' calls. */
fun Context.legacyPreferences(): SharedPreferences = AndroidVersionUtils.legacyPreferences(this)

fun Context.packageInfo(): PackageInfo = AndroidVersionUtils.packageInfo(this)

fun Context.applicationInfo(): ApplicationInfo = packageManager.getApplicationInfo(packageName, 0)

/**
 * Throws NullPointerException when there is no window manager or display, unlike the nullable
 * AndroidVersionUtils.display.
 */
fun Context.display(): Display = AndroidVersionUtils.display(this)!!
