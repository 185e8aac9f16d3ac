package com.peldedex.zentetro.presentation.ui.features.chat

import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import com.peldedex.zentetro.presentation.ui.component.ZenteTroTopAppBar
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.chat
import zentetro.composeapp.generated.resources.chat_button_new

/**
 * The chat's title bar: the back arrow, the conversation title (or "Chat" while it has none) and a new-chat
 * button; with [showTopBarActions] a menu button that opens the chat list comes first.
 */
@Composable
fun ChatTopBar(
    conversationTitle: String?,
    showTopBarActions: Boolean,
    onNewChat: () -> Unit,
    onMenuClick: () -> Unit,
) {
    // A title-less conversation shows the generic chat string. A long title is cut to one line
    // with an ellipsis.
    ZenteTroTopAppBar(
        hasBackNavigation = true,
        title = {
            Text(conversationTitle ?: stringResource(Res.string.chat), maxLines = 1, overflow = TextOverflow.Ellipsis)
        },
        actions = {
            if (showTopBarActions) {
                // This button appears only with showTopBarActions, and it always comes before the
                // new-chat button.
                IconButton(onClick = onMenuClick) { PlatformIcon(AppIcons.Menu, contentDescription = null) }
            }
            IconButton(onClick = onNewChat) {
                // The add icon uses the new-chat button text as its content description, so it
                // reads the same as the drawer's new-chat button.
                PlatformIcon(AppIcons.Add, contentDescription = stringResource(Res.string.chat_button_new))
            }
        },
    )
}
