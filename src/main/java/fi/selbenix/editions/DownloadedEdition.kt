package fi.selbenix.editions

import java.util.Date
import java.util.UUID

/** An edition that is on disk and ready to be opened, with the date it was downloaded. */
data class DownloadedEdition(val id: UUID, val date: Date)
