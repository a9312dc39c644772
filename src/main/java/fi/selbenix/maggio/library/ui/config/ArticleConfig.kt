/*
 * Wraps a single CaseMode value as the article configuration.
 */
package fi.selbenix.maggio.library.ui.config

data class ArticleConfig(val case: CaseMode)
