package com.peldedex.zentetro.presentation.ui.features.transcript.component.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcon
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon

/**
 * A round transport button of the player: [icon] at [iconSize] inside a [buttonSize] circle, with
 * a [touchTarget] hit area around it.
 */
@Composable
fun PlayerIconButton(
    icon: AppIcon,
    contentDescription: String?,
    onClick: () -> Unit,
    tint: Color = MaterialTheme.colorScheme.onSurface,
    iconSize: Dp = 22.dp,
    buttonSize: Dp = 40.dp,
    touchTarget: Dp = 44.dp,
) {
    // Sized to the larger of the two, so the circle is never squeezed. The defaults give 44dp
    // around a 40dp circle, 2dp on each side. This outer box has no click handler of its own.
    Box(
        modifier = Modifier.size(maxOf(touchTarget, buttonSize)),
        contentAlignment = Alignment.Center,
    ) {
        // Clipping before the click handler bounds both the ripple and the tap to the circle.
        Box(
            modifier = Modifier
                .size(buttonSize)
                .clip(CircleShape)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = ripple(bounded = true),
                    role = Role.Button,
                    onClick = onClick,
                ),
            contentAlignment = Alignment.Center,
        ) {
            PlatformIcon(icon = icon, contentDescription = contentDescription, tint = tint, size = iconSize)
        }
    }
}
