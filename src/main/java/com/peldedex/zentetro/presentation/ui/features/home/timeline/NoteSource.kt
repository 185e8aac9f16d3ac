package com.peldedex.zentetro.presentation.ui.features.home.timeline

/**
 * UI classification of where a note came from.
 */
enum class NoteSource { MIC, CALL, IMPORT, MEETING, TEXT }
