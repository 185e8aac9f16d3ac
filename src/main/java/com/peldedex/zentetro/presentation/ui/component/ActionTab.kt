package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.ui.graphics.vector.ImageVector

/** One action chip of the insight sheet: its [id], [label], [icon] and what a tap does. */
data class ActionTab(
    val id: String,
    val label: String,
    val icon: ImageVector,
    val action: () -> Unit,
)
