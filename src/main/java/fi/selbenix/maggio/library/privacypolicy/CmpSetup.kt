/*
 * Creates an external consent-management object by reflection from a class name in a string
 * resource, returning null when none is configured, construction fails, or its id differs from the
 * requested id.
 */
package fi.selbenix.maggio.library.privacypolicy

import android.content.Context
import fi.selbenix.common.Log
import fi.selbenix.common.privacypolicy.CmpPresentationHelper
import fi.selbenix.common.privacypolicy.ExternalCmp
import fi.selbenix.maggio.library.standalone.R

fun externalCmp(
        id: String,
        jsonConfig: String,
        context: Context,
        presentationHelper: CmpPresentationHelper): ExternalCmp? {

    val externalCmpClassName = context.resources.getString(R.string.m_external_cmp).takeIf { it.isNotBlank() } ?: return null
    val cmp = try {
        // The named class needs a public constructor taking exactly String, Context and
        // CmpPresentationHelper; a missing class or constructor, or a failed cast, lands in the
        // catch.
        Class.forName(externalCmpClassName).getConstructor(
            String::class.java,
            Context::class.java,
            CmpPresentationHelper::class.java).newInstance(jsonConfig, context, presentationHelper) as ExternalCmp
    } catch (e: Exception) {
        Log.error(e)
        return null
    }

    if (cmp.id != id) {
        return null
    }

    return cmp
}
