package com.peldedex.zentetro.presentation.ui.component.platform

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Checkmark icon for menu items, drawn at 18dp without a content description.
 */
object ComposableSingletonsAppMenu {
    /**
     * Held as a single lambda instance so every menu item shares it; the null description leaves
     * the checkmark unannounced, so the item's own text must carry meaning.
     */
    internal val checkIcon: @Composable () -> Unit = {
        Icon(
            imageVector = AppIcons.check.material,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }
}
