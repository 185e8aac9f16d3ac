/*
 * Copies text to the clipboard and confirms it with a haptic pulse and a snackbar.
 * ProvideCopyConfirmation builds one CopyConfirmationController and a copy action, publishes both
 * through composition locals, and draws a snackbar host over its content bound to the controller's
 * base state. Each copy writes the clipboard, vibrates, then launches controller.confirm with the
 * localized message. CopiedSnackbarHost lets a nested screen add its own SnackbarHostState,
 * registered with the controller only while that host is in composition.
 */
package com.peldedex.zentetro.presentation.ui.component.clipboard

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.platform.rememberHapticFeedback
import com.peldedex.zentetro.presentation.overlay.BlockOverlays

import kotlinx.coroutines.launch

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.copied_to_clipboard

import org.jetbrains.compose.resources.stringResource

/**
 * Without a ProvideCopyConfirmation ancestor, copy calls go to NoOpCopyToClipboard.
 */
val LocalCopyToClipboard = staticCompositionLocalOf<CopyToClipboard> { NoOpCopyToClipboard }

/**
 * A null default makes CopiedSnackbarHost register nothing when no provider is present.
 */
val LocalCopyConfirmationController = staticCompositionLocalOf<CopyConfirmationController?> { null }

@Composable
fun CopiedSnackbarHost(modifier: Modifier = Modifier) {
    val controller = LocalCopyConfirmationController.current
    val state = remember { SnackbarHostState() }
    // Keying on both controller and state means a new controller first triggers onDispose, so the
    // state is unregistered from the old one before registering with the new one.
    DisposableEffect(controller, state) {
        controller?.register(state)
        onDispose { controller?.unregister(state) }
    }

    CopiedSnackbarHostContent(hostState = state, modifier = modifier)
}

@Composable
private fun CopiedSnackbarHostContent(
    hostState: SnackbarHostState,
    modifier: Modifier,
) {
    // Reports under the "snackbar" key whether a snackbar is showing; this recomposes as
    // currentSnackbarData changes.
    BlockOverlays("snackbar", hostState.currentSnackbarData != null)

    SnackbarHost(
        hostState = hostState,
        modifier = modifier,
        snackbar = { data ->
            Snackbar(
                snackbarData = data,
                shape = MaterialTheme.shapes.extraLarge,
            )
        },
    )
}

@Composable
fun ProvideCopyConfirmation(content: @Composable () -> Unit) {
    val controller = remember { CopyConfirmationController() }
    val clipboardManager = LocalClipboardManager.current
    val haptic = rememberHapticFeedback()
    val scope = rememberCoroutineScope()
    val copiedMessage = stringResource(Res.string.copied_to_clipboard)
    // copiedMessage is not a key of the remember below, so the copy object reads this updated
    // state to get the current localized text without being rebuilt.
    val currentCopiedMessage by rememberUpdatedState(copiedMessage)
    // The controller is not a key because it is itself remembered without keys and stays the same
    // for this composition.
    val copyToClipboard = remember(clipboardManager, haptic, scope) {
        object : CopyToClipboard {
            override fun copy(text: String) {
                clipboardManager.setText(AnnotatedString(text))
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                // confirm runs in a coroutine because copy is called from plain callbacks; leaving
                // composition cancels this scope and any pending confirm.
                scope.launch {
                    controller.confirm(message = currentCopiedMessage)
                }
            }
        }
    }

    CompositionLocalProvider(
        LocalCopyConfirmationController provides controller,
        LocalCopyToClipboard provides copyToClipboard,
    ) {
        // Content comes first so the snackbar host, added later in the Box, draws on top of it.
        Box(modifier = Modifier.fillMaxSize()) {
            content()

            // The base host sits at the bottom centre, 16dp above the navigation bar inset.
            CopiedSnackbarHostContent(
                hostState = controller.base,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .windowInsetsPadding(WindowInsets.navigationBars)
                    .padding(bottom = 16.dp),
            )
        }
    }
}
