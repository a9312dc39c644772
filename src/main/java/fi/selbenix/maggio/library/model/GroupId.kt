package fi.selbenix.maggio.library.model

/** The id under which a section swiper is known: its tab group's name, or one id for the app without groups. */
fun groupIdOrDefault(groupName: String?): String = groupName ?: "_default_group_"
