/*
 * Wraps content in a desktop ContextMenuArea, mapping each caller entry's label and click action
 * to a ContextMenuItem.
 */
package com.peldedex.zentetro.platform

import androidx.compose.foundation.ContextMenuArea
import androidx.compose.foundation.ContextMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun OptionalContextMenu(
    items: () -> List<ContextMenuEntry>,
    content: @Composable () -> Unit,
) {
    // Keyed on the items lambda, so the mapping only rebuilds when a new lambda is passed; entries
    // are still read fresh on each invocation.
    val contextMenuItems = remember(items) {
        {
            items().map { entry -> ContextMenuItem(entry.label, entry.onClick) }
        }
    }
    ContextMenuArea(items = contextMenuItems, content = content)
}
