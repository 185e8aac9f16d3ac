package com.peldedex.zentetro.presentation.ui.component.platform

import androidx.compose.foundation.ContextMenuItem
import androidx.compose.foundation.ContextMenuRepresentation
import androidx.compose.foundation.ContextMenuState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

/**
 * macOS-native context-menu representation for the common Compose context-menu API.
 * When the menu opens, its items are shown through [MacNativeMenu] and the state is closed again.
 */
object MacContextMenuRepresentation : ContextMenuRepresentation {
    @Composable
    override fun Representation(state: ContextMenuState, items: () -> List<ContextMenuItem>) {
        when (val status = state.status) {
            is ContextMenuState.Status.Open -> {
                // Keyed on the open status, so the effect starts once per opening and restarts if
                // a new open status replaces it.
                LaunchedEffect(status) {
                    MacNativeMenu.showContextItems(items())
                    // Resetting to closed lets the next right-click open the menu again; without
                    // it the state stays open after the native menu returns.
                    state.status = ContextMenuState.Status.Closed
                }
            }
            is ContextMenuState.Status.Closed -> Unit
        }
    }
}
