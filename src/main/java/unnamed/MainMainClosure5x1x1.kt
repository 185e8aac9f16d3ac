/*
 * When invoked, pushes the current launch-at-login setting to the desktop launch manager, reading
 * the state value once per call.
 */
package unnamed

import androidx.compose.runtime.State

import com.peldedex.zentetro.platform.launch.DesktopLaunchAtLoginManager

import kotlinx.coroutines.CoroutineScope

internal class MainMainClosure5x1x1(
    private val launchMgr: DesktopLaunchAtLoginManager,
    private val launchAtLoginEnabled: State<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        launchMgr.setEnabled(enabled = launchAtLoginEnabled.value)
    }
}
