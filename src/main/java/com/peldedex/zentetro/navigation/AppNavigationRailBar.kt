/*
 * Draws a vertical navigation rail with one item for each given tab and marks the item equal to
 * tabNavigator.current as selected. Clicking a tab makes it tabNavigator.current, except
 * BottomTabs.RecordTab: that tab never becomes current here and only fires onRecordTabClick, which
 * does nothing when the callback is null. The record tab also gets a larger red icon, while the
 * other tabs are tinted primary when current and faded otherwise.
 */
package com.peldedex.zentetro.navigation

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabNavigator

/** 使用 NavigationRail 展示各 Tab 的图标与文案；点击录音 Tab 时回调 onRecordTabClick。 */
@Composable
fun AppNavigationRailBar(
    modifier: Modifier = Modifier,
    tabNavigator: TabNavigator,
    navRailItems: List<Tab>,
    onRecordTabClick: (() -> Unit)? = null
) {
    NavigationRail(
        modifier = modifier.fillMaxHeight().alpha(0.95f),
        containerColor = MaterialTheme.colorScheme.surface,
        contentColor = MaterialTheme.colorScheme.onSurface
    ) {
        navRailItems.forEach { tab ->
            val isCurrent = tabNavigator.current == tab
            NavigationRailItem(
                modifier = Modifier.padding(vertical = 12.dp),
                selected = isCurrent,
                onClick = remember(tab, onRecordTabClick, tabNavigator) {
                    {
                        if (tab == BottomTabs.RecordTab) {
                            onRecordTabClick?.invoke()
                        } else {
                            tabNavigator.current = tab
                        }
                    }
                },
                icon = {
                    tab.options.icon?.let {
                        Icon(
                            painter = if (isCurrent) tab.FilledIcon() else it,
                            contentDescription = tab.options.title,
                            modifier = Modifier.size(if (tab == BottomTabs.RecordTab) 36.dp else 24.dp),
                            tint = if (tab == BottomTabs.RecordTab)
                                Color.Red
                            else if (isCurrent)
                                MaterialTheme.colorScheme.primary
                            else
                                MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)
                        )
                    }
                },
                label = { Text(tab.options.title) },
                alwaysShowLabel = true
            )
        }
    }
}
