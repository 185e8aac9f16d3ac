/*
 * Draws a two-state switch as a rounded track with a circular knob, in either a larger green style
 * or a smaller blue style. The `checked` value drives two 150 ms animations, one for the track
 * colour and one for the knob's x offset, so both move together when the caller changes `checked`.
 * The component keeps no checked state of its own, so the caller must pass the new value back in
 * after `onCheckedChange` fires. Dark mode is worked out from the theme's surface colour.
 */
package com.peldedex.zentetro.presentation.ui.component.platform

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

// macOS 风格开启色（蓝色）
private val MacBlueLight = Color(0xFF007AFF)
private val MacBlueDark = Color(0xFF0A84FF)
// iOS 风格开启色（绿色）
private val IosGreenLight = Color(0xFF34C759)
private val IosGreenDark = Color(0xFF30D158)

/**
 * Passing a null `onCheckedChange` makes the switch display-only, with no toggle handling and no
 * Switch role, but `enabled` still controls the faded look.
 */
@Composable
fun MacSwitch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    iosStyle: Boolean = false
) {
    // iOS：51×31dp 大尺寸、绿色；macOS：38×22dp 标准蓝色
    val trackWidth  = if (iosStyle) 51.dp else 38.dp
    val trackHeight = if (iosStyle) 31.dp else 22.dp
    val knobInset   = if (iosStyle) 2.dp  else 1.5.dp
    // The knob fills the track height minus the inset on top and bottom: 31 - 2×2 = 27dp for
    // iosStyle, and 22 - 1.5×2 = 19dp otherwise.
    val knobSize    = trackHeight - knobInset * 2

    // The dark look follows the Material theme's surface luminance, not a separate setting.
    val isDark = MaterialTheme.colorScheme.surface.luminance() < 0.5f
    // `iosStyle` is checked first and picks green, and only then does the theme choose the light
    // or dark variant.
    val onColor = when {
        iosStyle && isDark -> IosGreenDark
        iosStyle -> IosGreenLight
        isDark -> MacBlueDark
        else -> MacBlueLight
    }
    val offColor = if (isDark) Color(0xFF39393D) else Color(0xFFE3E3E8)

    val trackColor by animateColorAsState(
        targetValue  = if (checked) onColor else offColor,
        animationSpec = tween(durationMillis = 150)
    )
    // When checked, the knob sits `knobInset` from the right edge: 51 - 27 - 2 = 22dp, or 38 - 19
    // - 1.5 = 17.5dp. When unchecked, it sits `knobInset` from the left edge.
    val knobX by animateDpAsState(
        targetValue  = if (checked) trackWidth - knobSize - knobInset else knobInset,
        animationSpec = tween(durationMillis = 150)
    )

    val clickMod = if (onCheckedChange != null) {
        val interaction = remember { MutableInteractionSource() }
        // Because `indication` is null there is no ripple, so the animated track and knob are the
        // only press feedback.
        Modifier.toggleable(
            value = checked,
            interactionSource = interaction,
            indication = null,
            enabled = enabled,
            role = Role.Switch,
            onValueChange = onCheckedChange
        )
    } else Modifier

    // Both children are aligned at CenterStart, so the knob is centred vertically on the track and
    // its offset is measured from the track's left edge.
    Box(
        modifier = modifier
            .then(clickMod)
            .padding(horizontal = 4.dp, vertical = 2.dp)
            .alpha(if (enabled) 1f else 0.45f),
        contentAlignment = Alignment.CenterStart
    ) {
        // 轨道
        Box(
            modifier = Modifier
                .size(trackWidth, trackHeight)
                .background(trackColor, CircleShape)
                .border(0.5.dp, Color.Black.copy(alpha = if (checked) 0f else 0.08f), CircleShape)
        )
        // 旋钮
        Box(
            modifier = Modifier
                .offset(x = knobX)
                .size(knobSize)
                .shadow(
                    elevation    = 1.5.dp,
                    shape        = CircleShape,
                    clip         = false,
                    ambientColor = Color.Black.copy(alpha = 0.30f),
                    spotColor    = Color.Black.copy(alpha = 0.30f)
                )
                .background(
                    if (isDark && !checked) Color(0xFFCACACE) else Color.White,
                    CircleShape
                )
        )
    }
}
