package fi.selbenix.common

/** A box whose value a callee may replace. */
class Mutable<T>(var value: T)
