package fi.selbenix.maggio.library.ui

/** The app's one FrontSectionChangeNotifier, fed by the section swipers' pagers. */
object FrontSectionChangeNotifierHolder {
    @get:JvmName("frontSectionChangeNotifierValue")
    val frontSectionChangeNotifier = FrontSectionChangeNotifier()

    fun getFrontSectionChangeNotifier(): FrontSectionChangeNotifier = frontSectionChangeNotifier
}
