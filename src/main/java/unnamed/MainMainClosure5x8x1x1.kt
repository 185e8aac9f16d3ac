/*
 * For each signal on the bus's bring-to-front flow, makes the main window visible, raises it above
 * other windows and requests focus. The emitted value itself is ignored.
 */
package unnamed

import androidx.compose.ui.window.FrameWindowScope

import com.peldedex.zentetro.platform.DesktopCommandBus

import kotlinx.coroutines.CoroutineScope

internal class MainMainClosure5x8x1x1(
    private val commandBus: DesktopCommandBus,
    private val frameScope: FrameWindowScope,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        commandBus.bringMainWindowToFront.collect {
            // Visibility is set first because a hidden window cannot be raised or focused.
            frameScope.window.isVisible = true
            frameScope.window.toFront()
            frameScope.window.requestFocus()
        }
    }
}
