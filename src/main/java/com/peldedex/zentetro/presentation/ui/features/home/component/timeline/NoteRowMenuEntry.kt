package com.peldedex.zentetro.presentation.ui.features.home.component.timeline

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A single entry of the note row overflow menu.
 */
data class NoteRowMenuEntry(
    val label: String,
    val icon: ImageVector,
    val destructive: Boolean = false,
    val onClick: () -> Unit,
)
