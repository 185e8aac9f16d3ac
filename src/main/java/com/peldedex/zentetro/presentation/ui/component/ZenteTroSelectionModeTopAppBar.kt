/*
 * Shows a Material 3 top app bar for selection mode, with a title giving the number of selected
 * items, a close button on the left and a delete button on the right. The bar only displays the
 * count it is given and passes each click to an optional callback, so the caller owns the
 * selection and decides what closing or deleting does.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.close_button_description
import zentetro.composeapp.generated.resources.home_screen_recordings_selected
import zentetro.composeapp.generated.resources.tag_filter_delete_description

/**
 * The selectedItemsSize value is passed as the format argument of the title string resource, so a
 * value of 3 puts 3 into that resource's text. Both callbacks default to null, which makes the
 * matching button do nothing when tapped. The default colors use the theme background as the
 * container color.
 */
@Composable
fun ZenteTroSelectionModeTopAppBar(
    modifier: Modifier = Modifier,
    onCloseClicked: (() -> Unit)? = null,
    onDeleteClicked: (() -> Unit)? = null,
    selectedItemsSize:Int,
    colors: TopAppBarColors = TopAppBarDefaults.topAppBarColors(
        containerColor = MaterialTheme.colorScheme.background
    ),
) {
    var isDropDownVisible by remember { mutableStateOf(false) }
    // The window insets are set to zero, so this bar adds no status bar padding and the enclosing
    // layout must leave room for system bars.
    TopAppBar(
        title = {
            Text(
                text = stringResource(Res.string.home_screen_recordings_selected,selectedItemsSize),
                style = MaterialTheme.typography.titleLarge.copy(
                    color = MaterialTheme.colorScheme.onBackground
                ),
            )
        },
        modifier = modifier,
        navigationIcon = {
            IconButton(onClick = {
                onCloseClicked?.invoke()
            }) {
                Icon(
                    imageVector = Icons.Outlined.Close,
                    contentDescription = stringResource(Res.string.close_button_description)
                )
            }
        },
        actions = {
            Box(contentAlignment = Alignment.TopStart) {
                // When onDeleteClicked is null, the safe call skips it and the tap has no visible
                // effect.
                IconButton(onClick = {
                    isDropDownVisible = true
                    onDeleteClicked?.invoke()
                }
                ) {
                    Icon(
                        imageVector = Icons.Default.Delete,
                        contentDescription = stringResource(Res.string.tag_filter_delete_description),
                    )
                }

            }
        },
        windowInsets = WindowInsets(0, 0, 0, 0),
        colors = colors
    )
}
