/*
 * Carries only the case mode applied to sections, with no other settings.
 */
package fi.selbenix.maggio.library.ui.config

data class SectionConfig(
    val case: CaseMode,
)
