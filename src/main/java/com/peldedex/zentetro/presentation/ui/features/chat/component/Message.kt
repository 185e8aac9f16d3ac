/*
 * Renders a chat conversation as a bottom-anchored, scrolling list of message cards, with the
 * newest message at the bottom. Messages reverses the incoming list, lays it out from the bottom,
 * and hands each entry to MessageLine along with one shared haptic handle and the copy, share and
 * retry callbacks. MessageLine colors each card by role and shows an avatar beside the text. For
 * assistant replies it shows copy and share chips that a tap toggles, and a long press copies the
 * text. Failed messages show an error line and a retry chip instead.
 */
package com.peldedex.zentetro.presentation.ui.features.chat.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.unit.dp

import com.aallam.openai.api.core.Role
import com.peldedex.zentetro.domain.model.chat.isFailed
import com.peldedex.zentetro.platform.ContextMenuEntry
import com.peldedex.zentetro.platform.OptionalContextMenu
import com.peldedex.zentetro.platform.getPlatform
import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.platform.rememberHapticFeedback
import com.peldedex.zentetro.presentation.ui.component.ImageUrl
import com.peldedex.zentetro.presentation.ui.component.appImagePath
import com.peldedex.zentetro.presentation.ui.component.markdown.compose.Markdown
import com.peldedex.zentetro.presentation.ui.component.markdown.model.markdownPadding
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.Icon

import database.ChatMessageEntity

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.copy
import zentetro.composeapp.generated.resources.share

import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

/**
 * The list is passed in oldest-first and reversed here, so index 0 of the lazy list is always the
 * newest message.
 */
@Composable
fun Messages(
    messages: List<ChatMessageEntity>,
    conversationId: String,
    onClickCopy: (String) -> Unit,
    onClickShare: (String) -> Unit,
    onRetry: () -> Unit,
) {
    // Keyed on the list instance, so a new list is reversed again even when its size is unchanged.
    // Recompositions that pass the same list reuse the cached copy.
    val reverseMessages = remember(messages) { messages.reversed() }
    val listState = rememberLazyListState()
    // Created once here and passed to every row, so each row does not have to remember its own
    // haptic handle.
    val hapticFeedback = rememberHapticFeedback()

    // With reverseLayout, item 0 sits at the bottom edge. Together with the reversed list, the
    // latest message therefore appears at the bottom and older ones stack above it.
    LazyColumn(
        state = listState,
        contentPadding = PaddingValues(8.dp),
        reverseLayout = true,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Keys come from message ids, and Compose requires them to be unique within the list, so
        // two messages with the same id would fail at runtime. Keying by id keeps each row's
        // remembered toggle state with its message when new items arrive.
        itemsIndexed(
            items = reverseMessages,
            key = { index, item -> item.id },
        ) { index, message ->
            val isLast = index == 0

            // isLast is true only at index 0, the newest message, which decides whether its option
            // chips start out visible.
            MessageLine(
                message = message,
                conversationId = conversationId,
                isLast = isLast,
                hapticFeedback = hapticFeedback,
                onClickCopy = onClickCopy,
                onClickShare = onClickShare,
                onRetry = onRetry,
            )
        }
    }

    // Runs only when the message count changes. It scrolls to item 0, the bottom, so a new message
    // comes into view, but edits to existing messages that keep the count do not scroll.
    LaunchedEffect(messages.size) {
        listState.animateScrollToItem(0)
    }
}

/**
 * Draws one message card and owns its option-visibility toggle. Only cards with the assistant role
 * react to taps and long presses.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MessageLine(
    message: ChatMessageEntity,
    conversationId: String,
    isLast: Boolean,
    hapticFeedback: HapticFeedback,
    onClickCopy: (String) -> Unit,
    onClickShare: (String) -> Unit,
    onRetry: () -> Unit,
) {
    val assistantImage = appImagePath()
    // Android gets its own share glyph, and every other platform gets the iOS-style share icon.
    val shareIcon =
        if (getPlatform().os == AppPlatform.ANDROID) AppIcons.share.material else AppIcons.iosShare.material

    // User cards use surfaceVariant with matching content color. Assistant cards use a surface
    // tinted at 1dp elevation.
    val containerColor =
        if (message.role == Role.User) {
            MaterialTheme.colorScheme.surfaceVariant
        } else {
            MaterialTheme.colorScheme.surfaceColorAtElevation(1.dp)
        }
    val contentColor =
        if (message.role == Role.User) {
            MaterialTheme.colorScheme.onSurfaceVariant
        } else {
            MaterialTheme.colorScheme.onSurface
        }
    // The border is a more strongly tinted surface, at 40dp for the user and 8dp for the
    // assistant, and it is reused for the avatar outline.
    val borderColor =
        if (message.role == Role.User) {
            MaterialTheme.colorScheme.surfaceColorAtElevation(40.dp)
        } else {
            MaterialTheme.colorScheme.surfaceColorAtElevation(8.dp)
        }

    // null until the user toggles; by default only the last message shows its options
    var showOptions by remember { mutableStateOf<Boolean?>(null) }
    // Used with indication null below, so tapping a card produces no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // Resolves the null default on the first tap. If isLast is true, null means visible, so the
    // tap hides the chips (false). If isLast is false, the tap shows them (true). Later taps just
    // flip the stored value. It is re-created when isLast changes.
    val onCardClick = remember(isLast) {
        {
            showOptions = if (showOptions == null) !isLast else !showOptions!!
        }
    }

    // Resolved during composition because the menu entries are built inside remember, where
    // composable resource lookups cannot run.
    val copyLabel = stringResource(Res.string.copy)
    val shareLabel = stringResource(Res.string.share)

    // A lambda that builds the entries on demand. It is rebuilt whenever the labels, callbacks or
    // message change, so each entry copies or shares that message's current content.
    val menuEntries = remember(copyLabel, onClickCopy, message, shareLabel, onClickShare) {
        {
            listOf(
                ContextMenuEntry(copyLabel) { onClickCopy(message.content) },
                ContextMenuEntry(shareLabel) { onClickShare(message.content) }
            )
        }
    }

    // A long press copies the content right away, then gives long-press haptic feedback.
    val onLongClick = remember(
        onClickCopy,
        message,
        hapticFeedback,
    ) {
        {
            onClickCopy(message.content)
            hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
        }
    }

    // The card is wrapped with the copy and share entries. How the menu is shown depends on the
    // platform implementation.
    OptionalContextMenu(menuEntries) {
        // Click handling is enabled only for assistant messages, so user cards ignore both taps
        // and long presses.
        Card(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .combinedClickable(
                        interactionSource = interactionSource,
                        indication = null,
                        enabled = message.role == Role.Assistant,
                        onLongClick = onLongClick,
                        onClick = onCardClick,
                    ),
            colors =
                CardDefaults.cardColors(
                    containerColor = containerColor,
                    contentColor = contentColor,
                ),
            border = BorderStroke(1.dp, borderColor),
        ) {
            Row(
                modifier = Modifier.padding(start = 12.dp, top = 12.dp, end = 16.dp, bottom = 16.dp),
            ) {
                // Assistant messages show the bundled app image, clipped to the small shape before
                // the border is drawn, so the outline follows the rounded corners.
                if (message.role == Role.Assistant) {
                    Image(
                        painter = painterResource(assistantImage),
                        contentDescription = null,
                        modifier =
                            Modifier
                                .size(40.dp)
                                .clip(MaterialTheme.shapes.small)
                                .border(
                                    width = 2.dp,
                                    color = borderColor,
                                    shape = MaterialTheme.shapes.small,
                                ),
                    )
                } else {
                    // The user avatar is fetched by URL with the conversation id as seed, so every
                    // user message in one conversation shows the same avatar.
                    ImageUrl(
                        url = "https://api."+"dicebear.com/9.x/thumbs/svg?seed=" + conversationId,
                        modifier =
                            Modifier
                                .size(40.dp)
                                .clip(MaterialTheme.shapes.small)
                                .border(
                                    width = 2.dp,
                                    color = borderColor,
                                    shape = MaterialTheme.shapes.small,
                                ),
                    )
                }
                Spacer(Modifier.width(16.dp))

                Column {
                    // A failed message never renders its content. A fixed error line in the
                    // theme's error color replaces the Markdown body.
                    if (!message.isFailed()) {
                        Markdown(
                            content = message.content,
                            padding = markdownPadding(24.dp, 8.dp),
                            modifier = Modifier.padding(top = 9.dp),
                        )
                    } else {
                        Text(
                            text = "Failed to receive response",
                            modifier = Modifier.padding(top = 8.dp),
                            color = MaterialTheme.colorScheme.error,
                        )
                    }

                    // Chips are offered only for successful assistant replies. User messages and
                    // failures never get them.
                    if (message.role == Role.Assistant && !message.isFailed()) {
                        // Visible when explicitly toggled on, or when the toggle is still null and
                        // this is the newest message.
                        AnimatedVisibility(
                            visible = showOptions == true || (isLast && showOptions == null),
                        ) {
                            Row(
                                modifier = Modifier.padding(top = 16.dp),
                            ) {
                                SuggestionChip(
                                    onClick = { onClickCopy(message.content) },
                                    label = { Text(stringResource(Res.string.copy)) },
                                    icon = { Icon(AppIcons.copy.material, null, Modifier.size(20.dp)) },
                                    shape = CircleShape,
                                )

                                Spacer(Modifier.width(8.dp))

                                SuggestionChip(
                                    onClick = { onClickShare(message.content) },
                                    label = { Text(stringResource(Res.string.share)) },
                                    icon = { Icon(shareIcon, null, Modifier.size(20.dp)) },
                                    shape = CircleShape,
                                )
                            }
                        }
                    }

                    // Shown for any failed message whatever its role. It calls onRetry, which
                    // takes no argument, so the retry does not say which message it is for.
                    AnimatedVisibility(visible = message.isFailed()) {
                        SuggestionChip(
                            onClick = onRetry,
                            label = { Text("Retry") },
                            modifier = Modifier.padding(top = 16.dp),
                            icon = { Icon(AppIcons.retry.material, null, Modifier.size(20.dp)) },
                            shape = CircleShape,
                        )
                    }
                }
            }
        }
    }
}
