/*
 * Holds one query pair; value is null when no '=' appeared.
 */
package fi.selbenix.common.extensions

public data class QueryKeyValuePair(val key: String, val value: String?)
