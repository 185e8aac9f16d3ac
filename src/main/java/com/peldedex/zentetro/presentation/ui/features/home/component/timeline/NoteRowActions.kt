/*
 * Bundles the callbacks a timeline note row calls for user actions on a recording, so one value
 * carries every handler instead of many separate lambda parameters.
 */
package com.peldedex.zentetro.presentation.ui.features.home.component.timeline

import database.Recording

/**
 * onAddToFolderSwipe defaults to the onAddToFolder handler unless given its own, and
 * onPartialTranscript is the only handler that may be null.
 */
data class NoteRowActions(
    val onOpen: (Recording) -> Unit,
    val onRetry: (Recording) -> Unit,
    val onInsights: (Recording) -> Unit,
    val onAsk: (Recording) -> Unit,
    val onShare: (Recording) -> Unit,
    val onCreateLink: (Recording) -> Unit,
    val onAddToFolder: (Recording) -> Unit,
    val onRename: (Recording, String) -> Unit,
    val onReTranscribe: (Recording) -> Unit,
    val onDeleteAudioOnly: (Recording) -> Unit,
    val onDelete: (Recording) -> Unit,
    val onSelect: (Recording) -> Unit,
    val onAddToFolderSwipe: (Recording) -> Unit = onAddToFolder,
    val onPartialTranscript: ((Recording) -> Unit)? = null,
)
