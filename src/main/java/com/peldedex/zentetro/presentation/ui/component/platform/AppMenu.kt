/*
 * Shows an overflow menu next to a caller-supplied anchor, picking one of three renderings. On
 * Apple UI with the PullDown style it lays NativeMenuButton over the anchor; with the ActionSheet
 * style it shows NativeActionSheet while expanded; everywhere else it uses a Material
 * DropdownMenu. Sections without actions are dropped first. The caller owns expansion through
 * expanded and onDismiss. A chosen action reports its id through onActionSelected and then runs
 * its own onClick.
 */
package com.peldedex.zentetro.presentation.ui.component.platform

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.presentation.overlay.BlockOverlays

/** Drops sections that have no actions. */
fun List<MenuSection>.visible(): List<MenuSection> = filter { it.actions.isNotEmpty() }

/**
 * Platform-adaptive overflow dropdown.
 *
 * Callers keep owning expansion state and provide a single anchor slot.
 */
@Composable
fun AppMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    sections: List<MenuSection>,
    modifier: Modifier = Modifier,
    onActionSelected: (String) -> Unit = {},
    onOpen: () -> Unit = {},
    accessibilityLabel: String? = null,
    iosStyle: IosMenuStyle = IosMenuStyle.PullDown,
    sheetTitle: String? = null,
    materialOffset: DpOffset = DpOffset(0.dp, 0.dp),
    materialShape: Shape = MenuDefaults.shape,
    materialContainerColor: Color = MenuDefaults.containerColor,
    materialContent: (@Composable ColumnScope.() -> Unit)? = null,
    anchor: @Composable () -> Unit,
) {
    // Every branch gets this filtered list, so a titled section with no actions is never drawn. A
    // caller-supplied materialContent ignores sections entirely.
    val menuSections = sections.visible()

    Box(modifier) {
        // iosStyle is read only when isAppleUi() is true; otherwise the Material branch is taken
        // whatever the style. expanded is not read on this path, and onDismiss is passed on as
        // onClose.
        if (isAppleUi() && iosStyle == IosMenuStyle.PullDown) {
            // The native menu button is laid over the anchor and takes its size.
            Box(if (accessibilityLabel != null) Modifier.clearAndSetSemantics {} else Modifier) {
                anchor()
            }
            // The action is a lambda parameter, so onActionSelected is the only remember key. The
            // id is reported before action.onClick runs, and onDismiss is not called here.
            val onSelect =
                remember(onActionSelected) {
                    { action: MenuAction ->
                        onActionSelected(action.id)
                        action.onClick()
                    }
                }
            // matchParentSize fits the button to the Box, which the anchor sizes, so the button
            // covers the anchor exactly.
            NativeMenuButton(
                sections = menuSections,
                accessibilityLabel = accessibilityLabel,
                onOpen = onOpen,
                onClose = onDismiss,
                onAction = onSelect,
                modifier = Modifier.matchParentSize(),
            )
        } else if (isAppleUi() && iosStyle == IosMenuStyle.ActionSheet) {
            anchor()
            // The sheet and the BlockOverlays call are composed only while expanded is true;
            // collapsing removes both.
            if (expanded) {
                BlockOverlays("menu")
                // A surface luminance under 0.5 marks the sheet dark. For example, black at 0
                // gives true and white at 1 gives false.
                val sheetIsDark = MaterialTheme.colorScheme.surface.luminance() < 0.5f
                // The order is dismiss, then report the id, then run the action. Both callbacks
                // are keys, so replacing either one rebuilds the handler.
                val onSelect =
                    remember(onDismiss, onActionSelected) {
                        { action: MenuAction ->
                            onDismiss()
                            onActionSelected(action.id)
                            action.onClick()
                        }
                    }
                NativeActionSheet(
                    title = sheetTitle,
                    sections = menuSections,
                    isDark = sheetIsDark,
                    onDismiss = onDismiss,
                    onAction = onSelect,
                )
            }
        } else {
            anchor()
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = onDismiss,
                offset = materialOffset,
                shape = materialShape,
                containerColor = materialContainerColor,
            ) {
                // Custom content replaces the generated items, so MaterialMenuContent and its
                // BlockOverlays call are skipped on this path.
                if (materialContent != null) {
                    materialContent()
                } else {
                    MaterialMenuContent(menuSections, onDismiss, onActionSelected)
                }
            }
        }
    }
}

@Composable
private fun ColumnScope.MaterialMenuContent(
    sections: List<MenuSection>,
    onDismiss: () -> Unit,
    onActionSelected: (String) -> Unit,
) {
    BlockOverlays("menu")
    // A divider goes before every section but the first, so three sections give two dividers. A
    // blank title hides only the header, not the divider.
    sections.forEachIndexed { index, section ->
        if (index > 0) HorizontalDivider()
        if (section.title.isNotBlank()) {
            Text(
                text = section.title,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        section.actions.forEach { action ->
            val contentColor =
                if (action.destructive) {
                    MaterialTheme.colorScheme.error
                } else {
                    MaterialTheme.colorScheme.onSurface
                }
            DropdownMenuItem(
                text = {
                    if (action.subtitle == null) {
                        Text(action.title, color = contentColor)
                    } else {
                        Column {
                            Text(action.title, color = contentColor)
                            Text(
                                text = action.subtitle,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                },
                onClick =
                    remember(onDismiss, onActionSelected, action) {
                        {
                            // Same order as the action sheet. Keying on action means a changed
                            // action gets a fresh handler instead of a stale captured one.
                            onDismiss()
                            onActionSelected(action.id)
                            action.onClick()
                        }
                    },
                leadingIcon =
                    action.materialIcon?.let { vector ->
                        {
                            Icon(
                                imageVector = vector,
                                contentDescription = null,
                                tint = contentColor,
                            )
                        }
                    },
                trailingIcon =
                    if (!action.checked) {
                        null
                    } else {
                        { CheckedMarker() }
                    },
                enabled = action.enabled,
            )
        }
    }
}
