package fi.selbenix.common.playservices

/**
 * Info about the [com.google.android.gms.appset.AppSetIdClient]
 */
data class AppSetInfo(
    /**
     * The appsetid. Null if unavailable.
     */
    val identifier: String?,
    /**
     * The appsetid scope.
     * See: [com.google.android.gms.appset.AppSetIdClient.SCOPE_APP], [com.google.android.gms.appset.AppSetIdClient.SCOPE_APP_DEVELOPER]
     */
    val scope: Int?) {

    companion object {
        /**
         * Both fields are null. This stands for an app set id that could not be read.
         */
        fun empty(): AppSetInfo = AppSetInfo(null, null)
    }
}
