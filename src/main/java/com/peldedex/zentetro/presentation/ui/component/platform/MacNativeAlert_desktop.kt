/*
 * Shows a native macOS NSAlert for a list of actions and runs the chosen action's handler.
 * MacAlert starts the alert once on the AppKit main thread through MacObjC, and runNSAlert builds
 * the buttons, runs the modal loop and maps the response to an index into the reordered list. Two
 * atomic flags shared between the main-thread task and onDispose let disposal abort a running
 * modal, or skip an alert that has not started yet. The chosen handler is then posted to the Swing
 * event thread.
 */
package com.peldedex.zentetro.presentation.ui.component.platform

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState

import com.peldedex.zentetro.platform.macos.MacObjC
import com.sun.jna.Pointer

import io.github.aakira.napier.Napier

import java.util.concurrent.atomic.AtomicBoolean

import javax.swing.SwingUtilities

/**
 * NSAlert reports the first added button as 1000, the second as 1001 and so on, so subtracting
 * this gives the button index.
 */
private const val FIRST_BUTTON_RETURN = 1000L
/**
 * Escape character used as the key equivalent for cancel buttons.
 */
private const val ESCAPE = "\u001B"

@Composable
fun MacAlert(title: String, message: String?, actions: List<AlertAction>, isDark: Boolean) {
    val currentActions by rememberUpdatedState(actions)
    // Keyed on Unit, so the alert is built once from the first composition's title, message and
    // order, and later changes do not reach an alert already shown.
    DisposableEffect(Unit) {
        val ordered = actions.macAlertOrder()
        val open = AtomicBoolean(true)
        val inModal = AtomicBoolean(false)

        MacObjC.onMainThread {
            val index = runCatching { runNSAlert(title, message, ordered, isDark, open, inModal) }
                .onFailure { Napier.e("NSAlert failed", it) }.getOrNull()
            open.set(false)
            // Run the chosen action on the EDT.
            if (index != null) SwingUtilities.invokeLater {
                // Re-resolve from the CURRENT list by title+style: the caller may have recomposed
                // while the modal was open, and `actions`/`ordered` captures would be stale.
                val chosen = ordered.getOrNull(index) ?: return@invokeLater
                (currentActions.firstOrNull { it.label == chosen.label && it.style == chosen.style } ?: chosen).onClick()
            }
        }
        onDispose {
            // getAndSet lets only one side act: if the alert already returned, open is false and
            // nothing is aborted.
            if (open.getAndSet(false)) MacObjC.onMainThread {
                // Only abort while runModal is actually running.
                if (inModal.get()) MacObjC.send(MacObjC.send(MacObjC.cls("NSApplication"), "sharedApplication"), "abortModal")
            }
        }
    }
}

private fun runNSAlert(title: String, message: String?, ordered: List<AlertAction>, isDark: Boolean, open: AtomicBoolean, inModal: AtomicBoolean): Int? {
    // Disposal before this main-thread task ran means no alert is shown.
    if (!open.get()) return null
    val alert: Pointer? = MacObjC.send(MacObjC.send(MacObjC.cls("NSAlert"), "alloc"), "init")
    try {
        MacObjC.send(alert, "setMessageText:", MacObjC.nsString(title))
        MacObjC.send(alert, "setInformativeText:", MacObjC.nsString(message ?: ""))
        ordered.forEach { a ->
            val button = MacObjC.send(alert, "addButtonWithTitle:", MacObjC.nsString(a.label))
            if (!a.enabled) MacObjC.send(button, "setEnabled:", 0L)
            if (a.style == AlertActionStyle.Destructive && MacObjC.respondsTo(button, "setHasDestructiveAction:"))
                MacObjC.send(button, "setHasDestructiveAction:", 1L)
            when {
                a.style == AlertActionStyle.Cancel -> MacObjC.send(button, "setKeyEquivalent:", MacObjC.nsString(ESCAPE))
                // NSAlert gives the first button the Return key by default; clearing it stops
                // Return from triggering an action that is not primary or default.
                a === ordered.first() && !a.macTakesReturnKey() -> MacObjC.send(button, "setKeyEquivalent:", MacObjC.nsString(""))
            }
        }
        // Set the alert window's appearance explicitly from the app theme.
        val appearance = MacObjC.send(
            MacObjC.cls("NSAppearance"),
            "appearanceNamed:",
            MacObjC.nsString(if (isDark) "NSAppearanceNameDarkAqua" else "NSAppearanceNameAqua"),
        )
        MacObjC.send(MacObjC.send(alert, "window"), "setAppearance:", appearance)
        inModal.set(true)
        // The finally block clears inModal even if runModal throws, so a later disposal will not
        // send abortModal.
        val response = try { MacObjC.sendLong(alert, "runModal") } finally { inModal.set(false) }
        // For example, 1001 maps to index 1; responses outside the button range, such as after
        // abortModal, yield null.
        return (response - FIRST_BUTTON_RETURN).toInt().takeIf { it in ordered.indices }
    } finally {
        // Balance the `alloc` (+1).
        MacObjC.send(alert, "release")
    }
}

// Orders actions for NSAlert: the preferred (or first non-cancel) action first,
// then the remaining non-cancel actions, and cancel actions last.
internal fun List<AlertAction>.macAlertOrder(): List<AlertAction> {
    // The fallback first() throws on an empty list.
    val preferred = firstOrNull { it.isPrimary }
        ?: firstOrNull { it.style != AlertActionStyle.Cancel }
        ?: first()
    val rest = filter { it !== preferred }
    // For example, [Cancel, Delete, Save (primary)] becomes [Save, Delete, Cancel].
    return listOf(preferred) + rest.filter { it.style != AlertActionStyle.Cancel } +
        rest.filter { it.style == AlertActionStyle.Cancel }
}

// Only primary / default actions get the Return key.
internal fun AlertAction.macTakesReturnKey(): Boolean =
    isPrimary || style == AlertActionStyle.Default
