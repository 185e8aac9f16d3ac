/*
 * Provides one bottom-sheet entry point, AppSheet, and a SheetHeader for titles inside it.
 * AppSheet uses a Material ModalBottomSheet unless isIosUi() or isMacUi holds, in which case it
 * uses NativeSheet. In both branches it first folds the optional test tag into the modifier, then
 * composes BlockOverlays ahead of the caller's content whenever blockReason is non-null. The
 * branches map shared parameters differently: dismissible only sets back-press dismissal for
 * Material, and fillHeight only affects the native path. SheetHeader uses sheetHeaderCentered to
 * choose between a three-slot row and a plain full-width title.
 */
package com.peldedex.zentetro.presentation.ui.component.platform

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.presentation.overlay.BlockOverlays
import com.peldedex.zentetro.presentation.ui.component.sheet.rememberFullSheetState

/**
 * BottomSheet 的唯一对外入口。
 *
 * - 非 iOS / macOS 界面：包住 Material [ModalBottomSheet]。
 * - iOS / macOS 界面：用 [NativeSheet] 渲染。
 *
 * [testTag] 标记 sheet 供 UI 测试使用。
 *
 * [fillHeight] 为 true 时内容列撑满高度（仅 [NativeSheet] 支路）。
 */
@Composable
fun AppSheet(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    sheetState: SheetState = rememberFullSheetState(),
    blockReason: String? = null,
    fillHeight: Boolean = false,
    dismissible: Boolean = true,
    showDragHandle: Boolean = true,
    containerColor: Color = BottomSheetDefaults.ContainerColor,
    materialScrimColor: Color = BottomSheetDefaults.ScrimColor,
    materialContentWindowInsets: @Composable () -> WindowInsets = { BottomSheetDefaults.windowInsets },
    testTag: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Shadows the parameter so both branches see the tagged modifier; on the native path it lands
    // on the inner content Column, not on the sheet itself.
    val modifier = if (testTag != null) modifier.testTag(testTag) else modifier
    // Material is the fallback for every platform that is neither iOS nor macOS; fillHeight is not
    // used anywhere on this branch.
    if (!isIosUi() && !isMacUi) {
        // Passing null as dragHandle removes the handle entirely, and dismissible reaches only
        // shouldDismissOnBackPress, so outside taps and swipes are not governed by it here.
        ModalBottomSheet(
            onDismissRequest = onDismissRequest,
            modifier = modifier,
            sheetState = sheetState,
            containerColor = containerColor,
            scrimColor = materialScrimColor,
            dragHandle = if (showDragHandle) { { AppBottomSheetDefaults.DragHandle() } } else null,
            contentWindowInsets = materialContentWindowInsets,
            properties = ModalBottomSheetProperties(shouldDismissOnBackPress = dismissible),
        ) {
            // Composed before content, so with a non-null blockReason the overlay precedes the
            // caller's items in the sheet's column scope.
            if (blockReason != null) {
                BlockOverlays(blockReason)
            }
            content()
        }
    } else {
        // surface 亮度低于一半时按深色处理。
        val prefersDark = MaterialTheme.colorScheme.surface.luminance() < 0.5f
        // showDragHandle is passed on as showGrabber, so hiding the handle here also drops the
        // native sheet's grabber.
        NativeSheet(
            onDismiss = onDismissRequest,
            containerColor = containerColor,
            isDark = prefersDark,
            showGrabber = showDragHandle,
            dismissible = dismissible,
            fillHeight = fillHeight,
        ) {
            // Same ordering as the Material branch: the overlay is emitted before the Column that
            // holds the content.
            if (blockReason != null) {
                BlockOverlays(blockReason)
            }
            // fillHeight is applied twice on purpose, once to NativeSheet and once here, so the
            // content column also stretches to the height it is given.
            Column(
                modifier = modifier
                    .fillMaxWidth()
                    .then(if (fillHeight) Modifier.fillMaxHeight() else Modifier),
            ) {
                content()
            }
        }
    }
}

/**
 * 标题行是否居中：左右任一侧有槽时居中。纯函数便于单测。
 */
fun sheetHeaderCentered(hasLeading: Boolean, hasTrailing: Boolean): Boolean =
    hasLeading || hasTrailing

/** 左右固定的最小槽宽，使标题居中。 */
private val HeaderSlotMinWidth = 72.dp

/**
 * A header for the content of a BottomSheet.
 *
 * 单行居中——但**仅当真的要接左右槽**。**无槽的独立标题维持左对齐全宽**，
 * 最多两行。
 */
@Composable
fun SheetHeader(
    title: String,
    modifier: Modifier = Modifier,
    leading: @Composable (() -> Unit)? = null,
    trailing: @Composable (() -> Unit)? = null,
) {
    // Example: leading set and trailing null gives true and the centered row; both null gives
    // false and the left-aligned two-line title.
    if (sheetHeaderCentered(leading != null, trailing != null)) {
        // The 52dp minimum height keeps the row height stable even when both slots are empty or
        // small.
        Row(
            modifier = modifier
                .fillMaxWidth()
                .heightIn(min = 52.dp)
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both slot boxes share the same 72dp minimum width, so an empty or narrow slot still
            // reserves space and the title stays centered; a slot wider than 72dp widens only its
            // own side and shifts the title off-center.
            Box(
                modifier = Modifier.widthIn(min = HeaderSlotMinWidth),
                contentAlignment = Alignment.CenterStart,
            ) { leading?.invoke() }

            // weight(1f) gives the title all width left after the two slots, and a single line
            // with ellipsis keeps the row from growing taller.
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )

            // Mirrors the leading box with end alignment so a trailing control sits flush against
            // the right padding.
            Box(
                modifier = Modifier.widthIn(min = HeaderSlotMinWidth),
                contentAlignment = Alignment.CenterEnd,
            ) { trailing?.invoke() }
        }
    } else {
        // Without slots, the title spans the full width with 24dp side padding and wraps to at
        // most two lines before the ellipsis applies.
        Text(
            text = title,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.SemiBold,
            modifier = modifier
                .fillMaxWidth()
                .padding(start = 24.dp, top = 4.dp, end = 24.dp, bottom = 16.dp),
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}
