package fi.selbenix.common.urldownload

object HeaderUtils {
    /** One value per header name, repeated values joined by ", ". */
    @JvmStatic
    fun getFlattenedHeaderFields(headers: Map<String, List<String>>): Map<String, String> =
        headers.mapValues { (_, values) -> values.joinToString(", ") }
}
