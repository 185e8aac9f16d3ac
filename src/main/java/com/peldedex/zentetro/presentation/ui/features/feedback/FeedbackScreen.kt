/*
 * Shows the app's feedback form and, once sending succeeds, a confirmation screen in its place.
 * FeedbackScreen.Content gets a FeedbackViewModel from Koin, collects its uiState and chooses
 * FeedbackSent when the phase is SENT, otherwise FeedbackForm. Every user action goes back to the
 * view model as a FeedbackContract.Event, and the form redraws only from the state it receives.
 * The screenshot picker's result is read in a coroutine and handed to the view model. The
 * extension functions at the top turn the topic, error and rating enums into the string resources
 * the form displays.
 */
package com.peldedex.zentetro.presentation.ui.features.feedback

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldedex.zentetro.domain.model.feedback.AppFeedbackLimits
import com.peldedex.zentetro.domain.model.feedback.FeedbackRating
import com.peldedex.zentetro.domain.model.feedback.FeedbackScreenshot
import com.peldedex.zentetro.domain.model.feedback.FeedbackTopic
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.component.platform.AppCircularProgressIndicator
import com.peldedex.zentetro.presentation.ui.component.section.SectionCard
import com.peldedex.zentetro.presentation.ui.component.section.SectionLabel
import com.peldedex.zentetro.presentation.ui.features.feedback.component.FeedbackFaces
import com.peldedex.zentetro.presentation.utils.verticalColumnScrollbar
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.feedback_done_button
import zentetro.composeapp.generated.resources.feedback_intro
import zentetro.composeapp.generated.resources.feedback_message_hint_default
import zentetro.composeapp.generated.resources.feedback_message_hint_high
import zentetro.composeapp.generated.resources.feedback_message_hint_low
import zentetro.composeapp.generated.resources.feedback_message_hint_other
import zentetro.composeapp.generated.resources.feedback_error_failed
import zentetro.composeapp.generated.resources.feedback_error_not_signed_in
import zentetro.composeapp.generated.resources.feedback_error_offline
import zentetro.composeapp.generated.resources.feedback_error_rate_limited
import zentetro.composeapp.generated.resources.feedback_error_screenshot
import zentetro.composeapp.generated.resources.feedback_optional
import zentetro.composeapp.generated.resources.feedback_pick_any
import zentetro.composeapp.generated.resources.feedback_pick_face_hint
import zentetro.composeapp.generated.resources.feedback_rating_label
import zentetro.composeapp.generated.resources.feedback_screenshot_add
import zentetro.composeapp.generated.resources.feedback_screenshot_add_hint
import zentetro.composeapp.generated.resources.feedback_screenshot_added
import zentetro.composeapp.generated.resources.feedback_screenshot_label
import zentetro.composeapp.generated.resources.feedback_sending
import zentetro.composeapp.generated.resources.feedback_sent_body
import zentetro.composeapp.generated.resources.feedback_sent_title
import zentetro.composeapp.generated.resources.feedback_share_button
import zentetro.composeapp.generated.resources.feedback_topic_bug
import zentetro.composeapp.generated.resources.feedback_topic_billing
import zentetro.composeapp.generated.resources.feedback_topic_compliment
import zentetro.composeapp.generated.resources.feedback_topic_notes
import zentetro.composeapp.generated.resources.feedback_topic_other
import zentetro.composeapp.generated.resources.feedback_topic_recording
import zentetro.composeapp.generated.resources.feedback_topic_suggestion
import zentetro.composeapp.generated.resources.feedback_topic_transcription
import zentetro.composeapp.generated.resources.feedback_topics_label
import zentetro.composeapp.generated.resources.feedback_try_again
import zentetro.composeapp.generated.resources.feedback_message_label
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.decodeToImageBitmap
import org.jetbrains.compose.resources.stringResource
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.currentOrThrow
import com.mohamedrejeb.calf.core.LocalPlatformContext
import com.mohamedrejeb.calf.picker.FilePickerFileType
import com.mohamedrejeb.calf.picker.FilePickerSelectionMode
import com.mohamedrejeb.calf.picker.rememberFilePickerLauncher
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.domain.model.feedback.FeedbackEntryPoint
import com.peldedex.zentetro.navigation.LocalAppNavigator
import kotlinx.coroutines.launch
import zentetro.composeapp.generated.resources.back

/** Maps each topic to its localized chip label. */
fun FeedbackTopic.labelRes(): StringResource = when (this) {
    // The when is used as an expression over an enum, so it must be exhaustive; adding a
    // FeedbackTopic value fails to compile here until it is given a label.
    FeedbackTopic.BUG -> Res.string.feedback_topic_bug
    FeedbackTopic.TRANSCRIPTION -> Res.string.feedback_topic_transcription
    FeedbackTopic.NOTES -> Res.string.feedback_topic_notes
    FeedbackTopic.RECORDING -> Res.string.feedback_topic_recording
    FeedbackTopic.BILLING -> Res.string.feedback_topic_billing
    FeedbackTopic.SUGGESTION -> Res.string.feedback_topic_suggestion
    FeedbackTopic.COMPLIMENT -> Res.string.feedback_topic_compliment
    FeedbackTopic.OTHER -> Res.string.feedback_topic_other
}

/** Localized message for a [FeedbackContract.ErrorKind]. */
fun FeedbackContract.ErrorKind.messageRes(): StringResource = when (this) {
    // Exhaustive over ErrorKind like the topic mapping, so a new error kind needs a message here
    // before the code compiles again.
    FeedbackContract.ErrorKind.OFFLINE -> Res.string.feedback_error_offline
    FeedbackContract.ErrorKind.FAILED -> Res.string.feedback_error_failed
    FeedbackContract.ErrorKind.RATE_LIMITED -> Res.string.feedback_error_rate_limited
    FeedbackContract.ErrorKind.NOT_SIGNED_IN -> Res.string.feedback_error_not_signed_in
    FeedbackContract.ErrorKind.SCREENSHOT_REJECTED -> Res.string.feedback_error_screenshot
}

/**
 * Picks the message placeholder from the current selections: "Other" asks for detail; otherwise low and high
 * ratings get their own variants.
 */
fun messageHintRes(rating: FeedbackRating?, topics: Set<FeedbackTopic>): StringResource = when {
    // Branch order decides ties: topics {OTHER} with rating AWFUL still gets the "other" hint,
    // because topics are checked first. Rating GOOD with topics {BUG} gets the high hint. Any
    // other rating, including null, falls through to the default.
    FeedbackTopic.OTHER in topics -> Res.string.feedback_message_hint_other
    rating == FeedbackRating.AWFUL || rating == FeedbackRating.BAD -> Res.string.feedback_message_hint_low
    rating == FeedbackRating.GOOD || rating == FeedbackRating.GREAT -> Res.string.feedback_message_hint_high
    else -> Res.string.feedback_message_hint_default
}

/**
 * The feedback form. Layout: the scrollable fields (intro, rating, topics, message, screenshot) sit above an
 * action dock pinned at the bottom with the error banner and the Share button. The fields scroll with a
 * scrollbar; tapping outside a field clears focus and hides the keyboard. The editing flag gates every input
 * while sending.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FeedbackForm(
    state: FeedbackContract.State,
    messageFocus: FocusRequester,
    onEvent: (FeedbackContract.Event) -> Unit,
    onPickScreenshot: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The focus manager and keyboard controller are read here during composition because the tap
    // lambda below runs outside composition; the controller can be null, hence the safe call when
    // hiding.
    val focusManager = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    // One scroll state feeds both the scrollbar modifier and verticalScroll, so the scrollbar
    // follows the same position the content scrolls to.
    val scroll = rememberScrollState()
    // The form is shown in every phase except SENT, so any phase other than EDITING, such as
    // SENDING, turns this flag false and disables the inputs.
    val editing = state.phase == FeedbackContract.Phase.EDITING
    // imePadding takes the keyboard's height off this column, so the weighted field area shrinks
    // and the dock below it moves up instead of being covered.
    Column(
        modifier = modifier.imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Scrollable fields. Unconstrained on phone (fills the width); centered on a wide screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .pointerInput(Unit) {
                    // pointerInput is keyed on Unit, so the tap detector is set up once and not
                    // restarted on recomposition; a tap on empty form space clears focus and then
                    // hides the keyboard.
                    detectTapGestures {
                        focusManager.clearFocus()
                        keyboard?.hide()
                    }
                }
                .verticalColumnScrollbar(scroll)
                .verticalScroll(scroll)
                .padding(horizontal = 16.dp)
                .padding(top = 4.dp, bottom = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // widthIn(max = 560.dp) followed by fillMaxWidth fills the width up to 560dp, and the
            // parent's CenterHorizontally centers it. On an 800dp-wide window, for example, 768dp
            // is left after the 16dp side padding, and the content takes 560dp in the middle.
            Column(
                modifier = Modifier
                    .widthIn(max = 560.dp)
                    .fillMaxWidth(),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    stringResource(Res.string.feedback_intro),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyMedium.copy(fontSize = 15.sp, lineHeight = 22.sp),
                    modifier = Modifier.padding(horizontal = 4.dp),
                )
                Spacer(Modifier.height(20.dp))

                SectionLabel(stringResource(Res.string.feedback_rating_label))
                SectionCard {
                    // The selected face comes only from state.rating; a tap sends SelectRating and
                    // the change appears once the view model publishes the new state.
                    FeedbackFaces(
                        selected = state.rating,
                        enabled = editing,
                        onSelect = { onEvent(FeedbackContract.Event.SelectRating(it)) },
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 10.dp),
                    )
                }
                Spacer(Modifier.height(20.dp))

                LabelWithNote(stringResource(Res.string.feedback_topics_label), stringResource(Res.string.feedback_pick_any))
                SectionCard {
                    // FlowRow wraps chips onto new lines when they exceed the card width; it is
                    // experimental, which is why FeedbackForm opts in to ExperimentalLayoutApi.
                    FlowRow(
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Chips appear in enum declaration order. Each chip's selected look comes
                        // from state.topics, and a tap sends ToggleTopic, so selection stays in
                        // the view model. The check icon is passed only for selected chips.
                        FeedbackTopic.entries.forEach { topic ->
                            val selected = topic in state.topics
                            FilterChip(
                                selected = selected,
                                onClick = { onEvent(FeedbackContract.Event.ToggleTopic(topic)) },
                                label = { Text(stringResource(topic.labelRes())) },
                                leadingIcon = if (selected) {
                                    { PlatformIcon(AppIcons.Check, contentDescription = null, size = 18.dp) }
                                } else null,
                                enabled = editing,
                            )
                        }
                    }
                }
                Spacer(Modifier.height(20.dp))

                LabelWithNote(stringResource(Res.string.feedback_message_label), stringResource(Res.string.feedback_optional))
                // Input is cut with take before the event is sent, so a paste that goes past
                // MAX_MESSAGE_CHARS keeps its first MAX_MESSAGE_CHARS characters instead of being
                // rejected. messageFocus is the same requester that Content passes to one of its
                // launched effects. The placeholder is recomputed from rating and topics on each
                // recomposition. The field grows from 4 to 10 lines and then scrolls inside
                // itself.
                OutlinedTextField(
                    value = state.message,
                    onValueChange = { onEvent(FeedbackContract.Event.UpdateMessage(it.take(AppFeedbackLimits.MAX_MESSAGE_CHARS))) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 120.dp)
                        .focusRequester(messageFocus)
                        .replayMask(),
                    enabled = editing,
                    textStyle = MaterialTheme.typography.bodyLarge,
                    placeholder = { Text(stringResource(messageHintRes(state.rating, state.topics))) },
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                    maxLines = 10,
                    minLines = 4,
                    shape = RoundedCornerShape(16.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.5f),
                        unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.15f),
                        disabledBorderColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.15f),
                        focusedContainerColor = MaterialTheme.colorScheme.surfaceColorAtElevation(1.dp),
                        unfocusedContainerColor = MaterialTheme.colorScheme.surfaceColorAtElevation(1.dp),
                        disabledContainerColor = MaterialTheme.colorScheme.surfaceColorAtElevation(1.dp),
                    ),
                )
                Spacer(Modifier.height(20.dp))

                LabelWithNote(stringResource(Res.string.feedback_screenshot_label), stringResource(Res.string.feedback_optional))
                SectionCard {
                    // Picking goes through onPickScreenshot, which launches the picker owned by
                    // Content; removing is an event, so the attachment itself lives only in the
                    // view model state.
                    ScreenshotRow(
                        screenshot = state.screenshot,
                        isPreparing = state.isPreparingScreenshot,
                        enabled = editing,
                        onPick = onPickScreenshot,
                        onRemove = { onEvent(FeedbackContract.Event.RemoveScreenshot) },
                    )
                }
            }
        }

        // A thin line separates the scrolling fields from the dock below them, which does not
        // scroll.
        HorizontalDivider(
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.06f),
            thickness = 0.5.dp,
        )

        // Action dock: Share stays reachable, even with a long message and the keyboard up.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 16.dp)
                .padding(top = 12.dp, bottom = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(
                modifier = Modifier
                    .widthIn(max = 560.dp)
                    .fillMaxWidth(),
                horizontalAlignment = Alignment.Start,
            ) {
                // The banner appears only while errorKind is set and sits directly above the Share
                // button.
                state.errorKind?.let { ErrorBanner(it) }
                // retry switches the label to "try again" for every error except
                // SCREENSHOT_REJECTED, which keeps the plain share label. Whether the button is
                // enabled comes only from state.canShare. Clearing focus before sending Share
                // closes the keyboard first.
                ShareButton(
                    sending = state.phase == FeedbackContract.Phase.SENDING,
                    retry = state.errorKind != null && state.errorKind != FeedbackContract.ErrorKind.SCREENSHOT_REJECTED,
                    enabled = state.canShare,
                    onClick = { focusManager.clearFocus(); onEvent(FeedbackContract.Event.Share) },
                )
                // The hint is shown only while no face is picked.
                if (state.rating == null) {
                    Text(
                        stringResource(Res.string.feedback_pick_face_hint),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp),
                    )
                }
            }
        }
    }
}

/** A section title with a trailing muted note (e.g. "Section" ............ "Optional"). */
@Composable
private fun LabelWithNote(label: String, note: String) {
    // Giving the label weight(1f) leaves the note only its own width, which pushes it to the row's
    // end edge.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
    ) {
        SectionLabel(label, modifier = Modifier.weight(1f))
        Text(
            note,
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
            style = MaterialTheme.typography.labelSmall.copy(fontSize = 12.sp),
            modifier = Modifier.padding(end = 4.dp),
        )
    }
}

/**
 * Shows the screenshot slot in one of three forms: a spinner while it is being prepared, a
 * thumbnail when the attached bytes decode, or an add icon otherwise. The whole row opens the
 * picker only when nothing is attached, so a close button is the only way to drop an attachment.
 * The label switches between "add" and "added", and the hint line appears only before an
 * attachment.
 */
@Composable
private fun ScreenshotRow(
    screenshot: FeedbackScreenshot?,
    isPreparing: Boolean,
    enabled: Boolean,
    onPick: () -> Unit,
    onRemove: () -> Unit,
) {
    // Decode the chosen bytes once (memoized on the attachment) to preview what the user picked. Null if the
    // bytes aren't a decodable image; the row then shows the add icon instead of a thumbnail.
    val preview = remember(screenshot) { screenshot?.let { runCatching { it.bytes.decodeToImageBitmap() }.getOrNull() } }
    // The row is clickable only when enabled, no screenshot is attached and none is being
    // prepared. With an attachment present, for example, tapping the row does nothing and only the
    // close button reacts.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .clickable(enabled = enabled && screenshot == null && !isPreparing, onClick = onPick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // isPreparing is checked first, so the spinner replaces even an existing thumbnail. If an
        // attachment's bytes fail to decode, preview is null and the add icon shows while the text
        // below still reads "added".
        when {
            isPreparing -> AppCircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                strokeWidth = 2.dp,
            )
            preview != null -> Image(
                preview,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .size(width = 44.dp, height = 60.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .replayMask(),
            )
            else -> PlatformIcon(AppIcons.AddOutlined, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                stringResource(
                    if (screenshot != null) Res.string.feedback_screenshot_added else Res.string.feedback_screenshot_add,
                ),
                style = MaterialTheme.typography.bodyLarge.copy(fontSize = 15.sp),
                fontWeight = FontWeight.Medium,
            )
            if (screenshot == null) {
                Text(
                    stringResource(Res.string.feedback_screenshot_add_hint),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // The close button exists only while an attachment is set; its enabled state follows only
        // the editing flag.
        if (screenshot != null) {
            IconButton(
                onClick = onRemove,
                enabled = enabled,
            ) {
                PlatformIcon(AppIcons.CloseLarge, contentDescription = null, size = 16.dp)
            }
        }
    }
}

/**
 * Shows the error message for kind in a colored box. The padding before clip and background leaves
 * a 10dp gap below the box, and the padding after it insets the icon and text inside the colored
 * area. The polite live region asks accessibility services to announce the message when it appears
 * or changes, without interrupting current speech.
 */
@Composable
private fun ErrorBanner(kind: FeedbackContract.ErrorKind) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.errorContainer)
            .padding(horizontal = 12.dp, vertical = 10.dp)
            .semantics { liveRegion = LiveRegionMode.Polite },
        verticalAlignment = Alignment.Top,
    ) {
        PlatformIcon(AppIcons.ErrorOutlineFilled, contentDescription = null, tint = MaterialTheme.colorScheme.onErrorContainer, size = 20.dp)
        Spacer(Modifier.width(10.dp))
        Text(
            stringResource(kind.messageRes()),
            color = MaterialTheme.colorScheme.onErrorContainer,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Full-width pill button whose content depends on the flags: while sending, a small spinner and
 * the "sending" label; otherwise a send icon with either the retry or the share label. Clicking is
 * governed only by enabled, so the sending flag changes how the button looks, not whether it
 * accepts taps.
 */
@Composable
private fun ShareButton(
    sending: Boolean,
    retry: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp),
        shape = RoundedCornerShape(26.dp),
    ) {
        if (sending) {
            AppCircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
            )
            Spacer(Modifier.width(8.dp))
            Text(stringResource(Res.string.feedback_sending), fontWeight = FontWeight.SemiBold)
        } else {
            PlatformIcon(AppIcons.SendRounded, contentDescription = null, size = 18.dp)
            Spacer(Modifier.width(8.dp))
            Text(
                stringResource(if (retry) Res.string.feedback_try_again else Res.string.feedback_share_button),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * The success state: a confirmation shown in place of the form after a successful share, with a bottom
 * button that calls [onDone].
 */
@Composable
private fun FeedbackSent(onDone: () -> Unit, modifier: Modifier = Modifier) {
    // The inner column takes weight(1f), so it fills the height left above the Done button and
    // centers the confirmation vertically. navigationBarsPadding keeps the button above the system
    // navigation bar, because the Scaffold passes zero content insets.
    Column(
        modifier = modifier
            .navigationBarsPadding()
            .padding(horizontal = 16.dp)
            .padding(bottom = 16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Box(
                modifier = Modifier
                    .size(88.dp)
                    .background(MaterialTheme.colorScheme.primaryContainer, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                PlatformIcon(AppIcons.Check, contentDescription = null, tint = MaterialTheme.colorScheme.primary, size = 40.dp)
            }
            Spacer(Modifier.height(20.dp))
            Text(
                stringResource(Res.string.feedback_sent_title),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
            )
            Spacer(Modifier.height(8.dp))
            Text(
                stringResource(Res.string.feedback_sent_body),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge,
            )
        }

        // The width cap and centering match the 560dp limit the form uses, so the button lines up
        // with the form on wide screens.
        Button(
            onClick = onDone,
            modifier = Modifier
                .widthIn(max = 560.dp)
                .fillMaxWidth()
                .height(52.dp)
                .align(Alignment.CenterHorizontally),
            shape = RoundedCornerShape(26.dp),
        ) {
            Text(stringResource(Res.string.feedback_done_button), fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * Sends app feedback: a rating (required), topics, a message and a screenshot (optional).
 * [entry] says where the screen was opened from and goes with the feedback.
 */
data class FeedbackScreen(val entry: FeedbackEntryPoint) : Screen {

    /**
     * Connects the view model to the UI: it collects state, wires the picker, starts two one-time
     * effects and reports a screen view.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        // currentOrThrow throws if no LocalAppNavigator value has been provided above this
        // composable.
        val navigator = LocalAppNavigator.currentOrThrow
        val viewModel = koinScreenModel<FeedbackViewModel>()
        // collectAsState recomposes Content each time uiState emits, and every part of the UI
        // below reads from this single value.
        val state by viewModel.uiState.collectAsState()
        // remember keeps a single FocusRequester across recompositions, so the text field and the
        // launched effect that receives it share the same instance.
        val messageFocus = remember { FocusRequester() }
        val scope = rememberCoroutineScope()
        // The platform context is read during composition because the picker callback runs outside
        // it; it is passed into the coroutine that handles the chosen file.
        val pickerContext = LocalPlatformContext.current
        // One image at a time; its bytes are read off the picker's callback and handed to the view
        // model, which downscales them.
        val screenshotPicker = rememberFilePickerLauncher(
            type = FilePickerFileType.Image,
            selectionMode = FilePickerSelectionMode.Single,
        ) { files ->
            files.firstOrNull()?.let { file ->
                scope.launch(block = FeedbackScreenContentScreenshotPickerClosure1x1x1(viewModel, file, pickerContext))
            }
        }

        // LaunchedEffect keyed on Unit starts its block once when Content enters composition and
        // cancels it when Content leaves. This block is built from the view model and this screen.
        LaunchedEffect(Unit, FeedbackScreenContentClosure1x1(viewModel, this))
        // A second one-time effect with the same lifetime, built from the view model, the
        // navigator and the message FocusRequester; in this file, this is the only place the
        // navigator is used.
        LaunchedEffect(Unit, FeedbackScreenContentClosure2x1(viewModel, navigator, messageFocus))

        // Zero contentWindowInsets stops the Scaffold from adding system-bar insets to padding,
        // which then only covers the top bar. The form and the sent view handle keyboard and
        // navigation-bar space themselves.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = FeedbackScreenComposables.lambda_335066612,
                    navigationIcon = {
                        IconButton(onClick = { viewModel.setEvent(FeedbackContract.Event.NavigateBack) }) {
                            // Back sends NavigateBack to the view model rather than calling the
                            // navigator here, so leaving the screen goes through the view model's
                            // event handling.
                            PlatformIcon(AppIcons.Back, contentDescription = stringResource(Res.string.back))
                        }
                    },
                )
            },
            contentWindowInsets = WindowInsets(0, 0, 0, 0),
        ) { padding ->
            if (state.phase == FeedbackContract.Phase.SENT) {
                // In the SENT phase, the whole form is replaced by the confirmation, and Done goes
                // to the view model as an event.
                FeedbackSent(
                    onDone = { viewModel.setEvent(FeedbackContract.Event.Done) },
                    modifier = Modifier.fillMaxSize().padding(padding),
                )
            } else {
                // The onEvent lambda is remembered per view model, so the form gets the same
                // instance across recompositions. onPickScreenshot launches the picker set up
                // above.
                FeedbackForm(
                    state = state,
                    messageFocus = messageFocus,
                    onEvent = remember(viewModel) { FeedbackScreenContentClosure3x2x2x1(viewModel) },
                    onPickScreenshot = { screenshotPicker.launch() },
                    modifier = Modifier.fillMaxSize().padding(padding),
                )
            }
        }

        // Logs a screen view under the fixed name "FeedbackScreen" through the analytics helper.
        TrackScreenViewEvent(screenName = "FeedbackScreen")
    }
}
