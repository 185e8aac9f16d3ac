/*
 * When invoked, passes the command bus to startInstanceCmdWatcher.
 */
package unnamed

import com.peldedex.zentetro.platform.DesktopCommandBus

import kotlinx.coroutines.CoroutineScope

internal class MainMainClosure5x2x1(
    private val commandBus: DesktopCommandBus,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        startInstanceCmdWatcher(commandBus)
    }
}
