package fi.selbenix.common.appconfig.n3k

/** A gradient start or end point, read by Gson from {"x", "y"}. */
data class GradientPoint(val x: Double, val y: Double)
