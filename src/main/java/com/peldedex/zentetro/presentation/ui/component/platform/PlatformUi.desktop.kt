/*
 * Routes desktop requests for native menus, alerts, sheets and action sheets to their Mac
 * composables, gated by isMacUi. That flag is read once from the os.name property when this file's
 * top-level values are initialized, so the choice does not change while the program runs. On any
 * other OS each function composes nothing.
 */
package com.peldedex.zentetro.presentation.ui.component.platform

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** True when the host OS name contains "mac"; native controls are only shown there. */
val isMacUi: Boolean = System.getProperty("os.name", "").lowercase().contains("mac")

@Composable
fun NativeMenuButton(
    sections: List<MenuSection>,
    accessibilityLabel: String?,
    onOpen: () -> Unit,
    onClose: () -> Unit,
    onAction: (MenuAction) -> Unit,
    modifier: Modifier,
) {
    // When this check fails nothing is composed, so onOpen and onClose are never invoked off Mac.
    if (isMacUi) {
        MacMenuButton(sections, accessibilityLabel, onOpen, onClose, onAction, modifier)
    }
}

@Composable
fun NativeAlert(
    title: String,
    message: String?,
    actions: List<AlertAction>,
    textField: AlertTextField?,
    isDark: Boolean,
) {
    if (isMacUi) {
        MacAlert(title, message, actions, isDark)
    }
}

@Composable
fun NativeSheet(
    onDismiss: () -> Unit,
    containerColor: Color,
    isDark: Boolean,
    showGrabber: Boolean,
    dismissible: Boolean,
    fillHeight: Boolean,
    content: @Composable () -> Unit,
) {
    if (isMacUi) {
        MacSheet(onDismiss, containerColor, isDark, dismissible, fillHeight, content)
    }
}

@Composable
fun NativeActionSheet(
    title: String?,
    sections: List<MenuSection>,
    isDark: Boolean,
    onDismiss: () -> Unit,
    onAction: (MenuAction) -> Unit,
) {
    if (isMacUi) {
        // The action sheet's sections and callbacks go to the pointer-positioned menu composable.
        MacMenuAtPointer(sections, onDismiss, onAction)
    }
}
