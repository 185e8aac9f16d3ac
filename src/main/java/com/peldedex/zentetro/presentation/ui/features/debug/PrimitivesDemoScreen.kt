/*
 * A Voyager screen that shows PrimitiveDemoBody inside DemoChrome, wrapped in ZenteTroTheme so the
 * demo follows the current app theme.
 */
package com.peldedex.zentetro.presentation.ui.features.debug

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import com.peldedex.zentetro.presentation.ui.theme.LocalAppTheme
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme

/**
 * It has no fields, so everything it shows comes from composition locals and the composables it
 * calls.
 */
class PrimitivesDemoScreen : Screen {

    @Composable
    override fun Content() {
        // Render under the theme flag currently provided through LocalAppTheme.
        ZenteTroTheme(darkTheme = LocalAppTheme.current) {
            DemoChrome {
                PrimitiveDemoBody()
            }
        }
    }
}
