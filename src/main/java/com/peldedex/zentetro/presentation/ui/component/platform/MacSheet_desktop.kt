/*
 * Shows caller content as a centered, rounded sheet inside a Compose Dialog. The caller's dismiss
 * callback is wrapped so it only fires when dismissible is true, and the same flag turns off
 * Esc/back-press and outside-click dismissal. A constraints box, padded by the window margin,
 * measures the space left in the window. The sheet's width and height are capped against that
 * space, and fillHeight chooses a fixed height or one that follows the content.
 */
package com.peldedex.zentetro.presentation.ui.component.platform

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

private val SheetMaxWidth = 560.dp
/**
 * Share of the padded height the sheet may use: in an 800dp window, 752dp remains after both 24dp
 * margins, so the sheet is capped near 647dp.
 */
private const val SheetMaxHeightFraction = 0.86f
private val SheetCorner = 10.dp
private val WindowMargin = 24.dp

@Composable
fun MacSheet(
    onDismiss: () -> Unit,
    containerColor: Color,
    isDark: Boolean,
    dismissible: Boolean,
    fillHeight: Boolean,
    content: @Composable () -> Unit,
) {
    // dismissible=false 时 Esc 与点击 scrim 都不会关闭，且 onDismiss 不会被回调。
    val onDismissRequest = remember(onDismiss, dismissible) {
        { if (dismissible) onDismiss() }
    }
    // Turning off usePlatformDefaultWidth lets the inner box size the sheet itself. The scrim is
    // darker on dark themes, with alpha 0.35 instead of 0.18.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            dismissOnBackPress = dismissible,
            dismissOnClickOutside = dismissible,
            scrimColor = Color.Black.copy(alpha = if (isDark) 0.35f else 0.18f),
        ),
    ) {
        // Its maxWidth and maxHeight are the window size minus the margins, and they bound the
        // sheet below.
        BoxWithConstraints(
            modifier = Modifier.fillMaxSize().padding(WindowMargin),
            contentAlignment = Alignment.Center,
        ) {
            val sheetMaxHeight = maxHeight * SheetMaxHeightFraction
            val shape = RoundedCornerShape(SheetCorner)
            // For example, a 400dp-wide window leaves a maxWidth of 352dp, so the sheet is 352dp
            // wide rather than 560dp.
            Surface(
                modifier = Modifier
                    // 宽度不超过容器实际可用宽度，窄窗时撑满。
                    .width(minOf(SheetMaxWidth, maxWidth))
                    // fillHeight = min == max，让 Surface 真正填满 sheet 上限；否则 heightIn(max=) 只是上界，
                    // Surface 高度跟随内容。
                    .then(
                        if (fillHeight) Modifier.heightIn(min = sheetMaxHeight, max = sheetMaxHeight)
                        else Modifier.heightIn(max = sheetMaxHeight)
                    ),
                shape = shape,
                color = containerColor,
                contentColor = MaterialTheme.colorScheme.onSurface,
                shadowElevation = 24.dp,
                border = BorderStroke(
                    width = 0.5.dp,
                    color = MaterialTheme.colorScheme.outline.copy(alpha = if (isDark) 0.35f else 0.2f),
                ),
            ) {
                // 内容锚到 sheet 左上角，顶部留 12dp。
                Box(
                    modifier = Modifier.padding(top = 12.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Content is measured within the sheet's caps, minus the 12dp top inset.
                    content()
                }
            }
        }
    }
}
