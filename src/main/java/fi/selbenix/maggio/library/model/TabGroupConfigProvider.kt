package fi.selbenix.maggio.library.model

import fi.selbenix.maggio.library.UserProfile

/** Finds a tab group of the current app config by its name. */
class TabGroupConfigProvider(private val userProfile: UserProfile) {
    fun getGroupConfig(name: String?): TabGroupConfig? =
        name?.let { groupName -> userProfile.appConfig?.tabGroups?.firstOrNull { it.name == groupName } }
}
