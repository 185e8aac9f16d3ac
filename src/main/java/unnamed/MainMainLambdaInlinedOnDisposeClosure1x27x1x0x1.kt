/*
 * Disposal result that removes the given AWT event listener from the default toolkit, so it stops
 * receiving global events.
 */
package unnamed

import androidx.compose.runtime.DisposableEffectResult

import java.awt.Toolkit
import java.awt.event.AWTEventListener

class MainMainLambdaInlinedOnDisposeClosure1x27x1x0x1(
    private val listener: AWTEventListener,
) : DisposableEffectResult {
    override fun dispose() {
        Toolkit.getDefaultToolkit().removeAWTEventListener(listener)
    }
}
