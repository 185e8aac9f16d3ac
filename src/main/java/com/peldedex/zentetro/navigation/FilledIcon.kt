/*
 * Returns the icon a tab shows when selected, chosen by the index in its TabOptions rather than by
 * which tab object it is.
 */
package com.peldedex.zentetro.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import cafe.adriel.voyager.navigator.tab.Tab
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.home_filled
import zentetro.composeapp.generated.resources.settings_filled
import org.jetbrains.compose.resources.painterResource

@Composable
fun Tab.FilledIcon() = when (options.index.toUInt()) {
    0u -> painterResource(Res.drawable.home_filled)
    1u -> rememberVectorPainter(Icons.Filled.Mic)
    2u -> painterResource(Res.drawable.settings_filled)
    else -> painterResource(Res.drawable.home_filled)
}
