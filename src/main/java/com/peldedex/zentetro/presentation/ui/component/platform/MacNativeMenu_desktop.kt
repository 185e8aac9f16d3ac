/*
 * Shows a popup menu either after a tap on a Compose button area or straight away at the current
 * pointer, with MacNativeMenu doing the display. Each path reads the pointer position, calls show,
 * then reports close or dismissal.
 */
package com.peldedex.zentetro.presentation.ui.component.platform

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics

import java.awt.Point

@Composable
fun MacMenuButton(
    sections: List<MenuSection>,
    accessibilityLabel: String?,
    onOpen: () -> Unit,
    onClose: () -> Unit,
    onAction: (MenuAction) -> Unit,
    modifier: Modifier,
) {
    // pointerInput(Unit) never restarts, so the tap handler reads these holders to see the current
    // sections and callbacks.
    val sectionsState = rememberUpdatedState(sections)
    val onOpenState = rememberUpdatedState(onOpen)
    val onCloseState = rememberUpdatedState(onClose)
    val onActionState = rememberUpdatedState(onAction)
    // The role and optional label let accessibility services read the otherwise empty Box as a
    // button.
    val a11yModifier = modifier.semantics {
        role = Role.Button
        accessibilityLabel?.let { contentDescription = it }
    }
    Box(
        modifier = a11yModifier.pointerInput(Unit) {
            // Offsets are in pixels and are divided by scale. For pointer (500, 300), tap offset
            // (20, 10), height 40 and scale 2, the menu opens at (490, 319). With no pointer the
            // tap does nothing, not even onOpen.
            detectTapGestures(onTap = { offset ->
                val p = MacNativeMenu.pointer() ?: return@detectTapGestures
                val scale = MacNativeMenu.scale()
                // Anchor the menu just below the button's bottom-left corner in screen coordinates
                val screenX = p.x - (offset.x / scale).toInt()
                val screenY = p.y + ((size.height - offset.y) / scale).toInt() + 4
                onOpenState.value()
                MacNativeMenu.show(sectionsState.value, Point(screenX, screenY)) { action ->
                    onActionState.value(action)
                }
                // AWT reports no dismissal of a popup menu, so close is reported once show returns,
                // on every path; a chosen action is delivered later, through the event queue.
                onCloseState.value()
            })
        },
    )
}

@Composable
fun MacMenuAtPointer(
    sections: List<MenuSection>,
    onDismiss: () -> Unit,
    onAction: (MenuAction) -> Unit,
) {
    val onDismissState = rememberUpdatedState(onDismiss)
    val onActionState = rememberUpdatedState(onAction)
    // This runs once on entering composition. onDismiss fires even when no pointer was found and
    // nothing was shown.
    LaunchedEffect(Unit) {
        val p = MacNativeMenu.pointer()
        if (p != null) {
            MacNativeMenu.show(sections, p) { action -> onActionState.value(action) }
        }
        onDismissState.value()
    }
}
