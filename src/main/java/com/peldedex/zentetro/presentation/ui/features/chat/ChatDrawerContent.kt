package com.peldedex.zentetro.presentation.ui.features.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import database.ChatEntity
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.chat
import zentetro.composeapp.generated.resources.chat_button_new
import zentetro.composeapp.generated.resources.close_button_description

/**
 * The list of this note's chats with a new-chat button; the current chat is highlighted. The
 * modal drawer ([isPermanent] false) also gets a close button.
 */
@Composable
fun ChatDrawerContent(
    chatsState: ResourceUiState<List<ChatEntity>>,
    currentChatState: ResourceUiState<ChatEntity?>,
    isPermanent: Boolean,
    onChatSelected: (String) -> Unit,
    onCloseDrawer: () -> Unit,
    onNewChat: () -> Unit,
) {
    // The current chat is only known once its state is Success. While it is loading, has failed or
    // is null, currentId is null and no row is shown as selected.
    val currentId = (currentChatState as? ResourceUiState.Success)?.data?.id
    Column(Modifier.padding(8.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onNewChat, modifier = Modifier.weight(1f)) {
                Text(stringResource(Res.string.chat_button_new))
            }
            // A permanent drawer cannot be closed, so only the modal drawer gets a close button.
            if (!isPermanent) {
                IconButton(onClick = onCloseDrawer) {
                    PlatformIcon(AppIcons.Close, contentDescription = stringResource(Res.string.close_button_description))
                }
            }
        }
        // Only a loaded list is drawn; loading and errors leave it empty.
        val chats = (chatsState as? ResourceUiState.Success)?.data.orEmpty()
        LazyColumn {
            // Keying by chat id keeps each row's state with its chat when the list changes order.
            // LazyColumn throws on duplicate keys, so ids must be unique.
            items(chats, key = { it.id }) { chat ->
                NavigationDrawerItem(
                    label = {
                        Text(chat.title ?: stringResource(Res.string.chat), maxLines = 1, overflow = TextOverflow.Ellipsis)
                    },
                    selected = chat.id == currentId,
                    onClick = { onChatSelected(chat.id) },
                )
            }
        }
    }
}
