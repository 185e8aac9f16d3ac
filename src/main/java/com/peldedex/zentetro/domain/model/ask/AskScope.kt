package com.peldedex.zentetro.domain.model.ask

/**
 * Скоуп поиска.
 */
data class AskScope(
    val range: AskTimeRange,
    val folderIds: Set<Long> = emptySet(),
)
