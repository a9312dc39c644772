package fi.selbenix.common.utils

import android.content.Context
import android.content.res.Configuration

/**
 * Returns false when resources or configuration is null, and when the night bits hold any
 * value other than night mode on.
 */
val Context.isDarkModeEnabled: Boolean
    get() = resources?.configuration?.let { it.uiMode and Configuration.UI_MODE_NIGHT_MASK } == Configuration.UI_MODE_NIGHT_YES
