package fi.selbenix.maggio.library.editorialpicks

/**
 * Puts a list of editorial picks under one title.
 */
data class EditorialPicksGroup(
    val title: String,
    val items: List<EditorialPick>,
)
