package com.peldedex.zentetro.presentation.ui.features.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import cafe.adriel.voyager.navigator.tab.LocalTabNavigator
import cafe.adriel.voyager.navigator.tab.Tab
import com.peldedex.zentetro.navigation.FilledIcon
import com.peldedex.zentetro.presentation.ui.component.platform.Icon

/**
 * Draws one bottom bar entry for a tab; a tab without an icon gets an empty icon slot, and
 * disabled entries ignore taps.
 */
@Composable
private fun RowScope.TabNavigationItem(
    bottomTab: Tab,
    isEnabled: Boolean = true
) {
    val tabNavigator = LocalTabNavigator.current
    // Selection is equality with the navigator's current tab, so the filled icon and primary tint
    // follow whichever tab is active, including changes made elsewhere.
    val isSelected = tabNavigator.current == bottomTab
    // Unselected icons use onSurface at 30% alpha.
    BottomNavigationItem(
        selected = isSelected,
        onClick = {
            tabNavigator.current = bottomTab
        },
        icon = {
            bottomTab.options.icon?.let { icon ->
                Icon(
                    painter = if (isSelected) FilledIcon(bottomTab) else icon,
                    contentDescription = bottomTab.options.title,
                    tint = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(
                        alpha = 0.3f
                    )
                )
            }
        },
        enabled = isEnabled
    )
}
