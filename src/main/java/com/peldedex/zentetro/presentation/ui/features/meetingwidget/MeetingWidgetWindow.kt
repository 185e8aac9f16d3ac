/*
 * Shows the meeting widget as its own borderless, transparent, always-on-top window, driven by the
 * view model's UI state. The state is collected on each recomposition, and nothing is composed
 * while it is not visible. Otherwise a fixed-size window is built around the pill plus a shadow
 * margin and centered horizontally. Close requests and content events go back to the view model as
 * events.
 */
package com.peldedex.zentetro.presentation.ui.features.meetingwidget

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.window.WindowDraggableArea
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.rememberWindowState
import com.peldedex.zentetro.platform.macos.NSWindowCollectionBehavior
import com.peldedex.zentetro.presentation.ui.features.meetingwidget.component.MeetingWidgetContent
import java.awt.Toolkit
import kotlin.ranges.coerceAtLeast
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.meeting_widget_window_title
import org.jetbrains.compose.resources.stringResource

@Composable
fun ApplicationScope.MeetingWidgetWindow(vm: MeetingWidgetViewModel) {
    val state by vm.uiState.collectAsState()
    // Returning early drops the Window from composition, so hiding is driven by state rather than
    // by closing the window.
    if (!state.visible) return

    val pillWidth = 400
    val pillHeight = 72
    // Extra space around the pill for its shadow.
    val shadowPadding = 24
    // With a 24 margin on each side, the window is 400 + 48 = 448 wide and 72 + 48 = 120 high.
    val windowWidth = pillWidth + shadowPadding * 2
    val windowHeight = pillHeight + shadowPadding * 2

    // Horizontally centered on the screen; the window top is offset so the
    // visible pill sits 16dp from the top of the screen.
    val screen = remember { Toolkit.getDefaultToolkit().screenSize }
    val pillTopGap = 16
    // For example, a screen 1440 wide gives x = (1440 - 448) / 2 = 496.
    val windowState = rememberWindowState(
        position = WindowPosition.Absolute(
            x = ((screen.width - windowWidth) / 2).dp,
            y = (pillTopGap - shadowPadding).dp.coerceAtLeast(0.dp),
        ),
        size = DpSize(windowWidth.dp, windowHeight.dp),
    )

    // A close request becomes a DismissClicked event instead of closing the window directly, so
    // the view model decides whether it hides.
    Window(
        onCloseRequest = { vm.setEvent(MeetingWidgetContract.Event.DismissClicked) },
        state = windowState,
        visible = true,
        title = stringResource(Res.string.meeting_widget_window_title),
        undecorated = true,
        transparent = true,
        resizable = false,
        focusable = false,
        alwaysOnTop = true,
    ) {
        // Show this window on every Space and alongside fullscreen apps.
        LaunchedEffect(window) {
            NSWindowCollectionBehavior.applyAllSpacesFullscreenAux(window)
        }
        // The whole window, shadow margin included, acts as the drag handle.
        WindowDraggableArea(modifier = Modifier.fillMaxSize()) {
            // Padding by the shadow margin leaves the content a 400 by 72 area, with the margin
            // free for the shadow.
            Box(
                modifier = Modifier.fillMaxSize().padding(shadowPadding.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The content sends its events straight to the view model.
                MeetingWidgetContent(
                    state = state,
                    onEvent = vm::setEvent,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }
}
