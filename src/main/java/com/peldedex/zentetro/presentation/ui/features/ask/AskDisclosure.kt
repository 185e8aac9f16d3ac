/*
 * Holds notes read against notes in scope, a truncation flag, an optional time range and folder
 * names.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

import com.peldedex.zentetro.domain.model.ask.AskTimeRange

data class AskDisclosure(
    val notesRead: Int,
    val notesInScope: Int,
    val truncated: Boolean,
    val range: AskTimeRange?,
    val folderNames: List<String> = emptyList(),
)
