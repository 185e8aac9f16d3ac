/*
 * A singleton Voyager Screen, visible only inside its module, whose composable Content body is
 * empty.
 */
package com.peldedex.zentetro.presentation.ui.features.home.component

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen

// Placeholder screen that renders nothing.
internal object DummyScreen : Screen {
    @Composable
    override fun Content() {}
}
