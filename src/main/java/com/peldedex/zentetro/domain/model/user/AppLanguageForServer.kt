package com.peldedex.zentetro.domain.model.user

/**
 * The app language sent to the server: the primary language subtag of [languageTag] in lower case
 * (`pt-BR` gives `pt`), or null when it is unknown or blank.
 */
fun appLanguageForServer(languageTag: String?): String? =
    languageTag?.substringBefore('-')?.substringBefore('_')?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
