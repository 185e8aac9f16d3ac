/*
 * Picks one switch implementation per platform so callers use a single toggle API. The iOS check
 * runs first, so isMacUi is consulted only on other platforms. On iOS, AdaptiveSwitch is only
 * called with a non-null callback, and a null callback routes to MacSwitch instead.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.peldedex.zentetro.platform.platform
import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.presentation.ui.component.platform.MacSwitch
import com.peldedex.zentetro.presentation.ui.component.platform.isMacUi
import com.mohamedrejeb.calf.ui.toggle.AdaptiveSwitch

/**
 * Shared toggle.
 *
 * iOS uses Calf's adaptive switch, or a read-only [MacSwitch] when there is
 * no callback. Mac UI uses the app's custom desktop switch. Everything else
 * uses the default Material switch.
 */
@Composable
fun ZenteTroSwitch(
    modifier: Modifier = Modifier,
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    enabled: Boolean = true,
) {
    if (platform.os == AppPlatform.IOS) {
        // A null onCheckedChange marks the toggle as display-only, which is the only case where
        // iOS leaves the adaptive switch.
        if (onCheckedChange != null) {
            AdaptiveSwitch(
                checked = checked,
                onCheckedChange = onCheckedChange,
                modifier = modifier,
                enabled = enabled,
            )
        } else {
            MacSwitch(
                checked = checked,
                onCheckedChange = null,
                modifier = modifier,
                enabled = enabled,
            )
        }
    } else if (isMacUi) {
        // Non-iOS Mac UI passes the callback straight through, null included.
        MacSwitch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = modifier,
            enabled = enabled,
        )
    } else {
        // Every remaining platform gets the Material 3 Switch; a null callback leaves it
        // non-interactive.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            enabled = enabled,
            modifier = modifier,
        )
    }
}
