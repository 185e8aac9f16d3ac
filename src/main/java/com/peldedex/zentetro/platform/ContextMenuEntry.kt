package com.peldedex.zentetro.platform

/** One entry of [OptionalContextMenu]: the label shown and what a click does. */
data class ContextMenuEntry(
    val label: String,
    val onClick: () -> Unit,
)
