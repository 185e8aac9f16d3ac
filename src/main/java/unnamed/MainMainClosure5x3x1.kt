/*
 * Collects show-main-window requests from the command bus. For each true value, it sets the shared
 * window-visibility state and then clears the request on the bus.
 */
package unnamed

import androidx.compose.runtime.MutableState

import com.peldedex.zentetro.platform.DesktopCommandBus

import kotlinx.coroutines.CoroutineScope

internal class MainMainClosure5x3x1(
    private val commandBus: DesktopCommandBus,
    private val showMainWindowDelegate: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Opens the main window once per request, then marks the request consumed
        commandBus.showMainWindow.collect { shouldShow ->
            if (shouldShow) {
                showMainWindowDelegate.value = true
                commandBus.consumeShowMainWindow()
            }
        }
    }
}
