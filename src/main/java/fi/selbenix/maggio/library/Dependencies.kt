package fi.selbenix.maggio.library

/** Which optional modules this build of the app holds. */
object Dependencies {
    val hasParsely = true
    val hasFirebaseAnalytics = true
    val hasBlueConicAnalytics = true
    val hasGoogleAds = false
}
