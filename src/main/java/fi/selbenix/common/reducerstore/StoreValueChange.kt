/*
 * Pairs the value before and after one store update.
 */
package fi.selbenix.common.reducerstore

data class StoreValueChange<Value>(val old: Value, val new: Value) {
}
