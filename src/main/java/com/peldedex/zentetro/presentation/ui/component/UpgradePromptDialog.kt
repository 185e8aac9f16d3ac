/*
 * Turns a FeatureAccessResult into the matching upgrade or limit prompt and records funnel
 * analytics for it. UpgradePromptDialog derives a limit key through upgradeLimitKey, logs a
 * "shown" event, and wraps onUpgrade so a tap is logged first. It then hands off to
 * UpgradePromptDialogContent, which picks a dialog by the result's subtype. Most of those dialogs
 * are built on UpgradeAlert, which shows either a single OK action or a dismiss-plus-upgrade pair,
 * with an optional usage progress bar, while UpgradePromptContent lays out similar content as a
 * plain column for custom screens.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.logUpgradePromptShown
import com.peldedex.zentetro.analytics.logUpgradePromptTapped
import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.domain.model.usage.UsageCounterType
import com.peldedex.zentetro.presentation.ui.component.platform.AlertAction
import com.peldedex.zentetro.presentation.ui.component.platform.AlertActionStyle
import com.peldedex.zentetro.presentation.ui.component.platform.AppAlert
import com.peldedex.zentetro.presentation.ui.component.platform.AppLinearProgressIndicator
import com.peldedex.zentetro.presentation.ui.features.ask.component.AskDailyLimitSheet

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.feature_ad_free
import zentetro.composeapp.generated.resources.feature_copy_transcript
import zentetro.composeapp.generated.resources.feature_custom_template
import zentetro.composeapp.generated.resources.feature_export_audio
import zentetro.composeapp.generated.resources.feature_export_docx
import zentetro.composeapp.generated.resources.feature_export_pdf
import zentetro.composeapp.generated.resources.feature_export_srt
import zentetro.composeapp.generated.resources.feature_export_text
import zentetro.composeapp.generated.resources.feature_mcp_chatgpt
import zentetro.composeapp.generated.resources.feature_mcp_claude
import zentetro.composeapp.generated.resources.feature_multilingual
import zentetro.composeapp.generated.resources.feature_offline_transcription
import zentetro.composeapp.generated.resources.feature_remove_branding
import zentetro.composeapp.generated.resources.feature_semantic_search
import zentetro.composeapp.generated.resources.feature_share_link
import zentetro.composeapp.generated.resources.feature_speaker_id
import zentetro.composeapp.generated.resources.info_chat_message_limit_body
import zentetro.composeapp.generated.resources.info_chat_thread_limit_body
import zentetro.composeapp.generated.resources.ok
import zentetro.composeapp.generated.resources.upgrade_ai_recordings_body
import zentetro.composeapp.generated.resources.upgrade_ai_recordings_title
import zentetro.composeapp.generated.resources.upgrade_button
import zentetro.composeapp.generated.resources.upgrade_chat_message_limit_body
import zentetro.composeapp.generated.resources.upgrade_chat_message_limit_title
import zentetro.composeapp.generated.resources.upgrade_chat_thread_limit_body
import zentetro.composeapp.generated.resources.upgrade_chat_thread_limit_title
import zentetro.composeapp.generated.resources.upgrade_dismiss
import zentetro.composeapp.generated.resources.upgrade_limit_body
import zentetro.composeapp.generated.resources.upgrade_limit_title
import zentetro.composeapp.generated.resources.upgrade_pro_required_body
import zentetro.composeapp.generated.resources.upgrade_pro_required_title
import zentetro.composeapp.generated.resources.usage_counter_ai_recordings
import zentetro.composeapp.generated.resources.usage_counter_audio_imports
import zentetro.composeapp.generated.resources.usage_counter_recording_minutes
import zentetro.composeapp.generated.resources.usage_counter_share_to_app

import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

/**
 * Shared "upgrade" dialog. Logs when the prompt is shown and when the upgrade action is tapped.
 */
@Composable
fun UpgradePromptDialog(
    result: FeatureAccessResult,
    onUpgrade: () -> Unit,
    onDismiss: () -> Unit,
    isPro: Boolean = false,
    /** Upgrade-surface attribution for analytics. */
    surface: String = "app",
) {
    // Resolved from Koin, so the helper is not passed in by callers and stays the same instance
    // across recompositions only as far as Koin returns one.
    val analytics = koinInject<AnalyticsHelper>()
    // Null for results that have no dialog, and both log calls below check for null, so a result
    // that renders nothing also logs nothing.
    val limit = upgradeLimitKey(result)
    // Keyed on result alone, so the shown event fires on first composition and again only when a
    // result that is not equal to the previous one arrives. A change of surface by itself does not
    // log again.
    LaunchedEffect(result) {
        if (limit != null) analytics.logUpgradePromptShown(limit, surface)
    }
    // onUpgrade and surface are keys, so a new callback or surface rebuilds the wrapper. Without
    // them, a remembered lambda would keep calling the first callback it captured.
    val handleUpgrade = remember(limit, analytics, surface, onUpgrade) {
        {
            // The tap is logged before onUpgrade runs, so the event is recorded even if the
            // callback navigates away or closes this composable.
            if (limit != null) analytics.logUpgradePromptTapped(limit, surface)
            onUpgrade()
        }
    }

    // Only the upgrade path is wrapped for analytics, and onDismiss is passed through unchanged,
    // so dismissals are not logged here.
    UpgradePromptDialogContent(
        result = result,
        onUpgrade = handleUpgrade,
        onDismiss = onDismiss,
        isPro = isPro,
    )
}

/** Dialog kind → funnel `limit` key for upgrade prompts (null for non-dialog results). */
fun upgradeLimitKey(result: FeatureAccessResult): String? = when (result) {
    is FeatureAccessResult.AiRecordingLimitReached -> "ai_recordings"
    is FeatureAccessResult.ChatThreadLimitReached -> "chat_threads"
    is FeatureAccessResult.ChatMessageLimitReached -> "chat_messages"
    is FeatureAccessResult.ProRequired -> "pro_feature"
    is FeatureAccessResult.LimitReached -> result.counterType.key
    is FeatureAccessResult.AskDailyLimitReached -> "ask_daily"
    else -> null
}

/**
 * Picks the dialog by result subtype. isPro reaches only the two chat dialogs.
 * AskDailyLimitReached uses AskDailyLimitSheet with the raw used and limit values instead of an
 * alert, and any other result draws nothing.
 */
@Composable
private fun UpgradePromptDialogContent(
    result: FeatureAccessResult,
    onUpgrade: () -> Unit,
    onDismiss: () -> Unit,
    isPro: Boolean,
) {
    when (result) {
        is FeatureAccessResult.AiRecordingLimitReached -> {
            AiRecordingLimitDialog(result, onUpgrade, onDismiss)
        }

        is FeatureAccessResult.ChatThreadLimitReached -> {
            ChatThreadLimitDialog(
                result,
                onUpgrade,
                onDismiss,
                isPro = isPro,
            )
        }

        is FeatureAccessResult.ChatMessageLimitReached -> {
            ChatMessageLimitDialog(
                result,
                onUpgrade,
                onDismiss,
                isPro = isPro,
            )
        }

        is FeatureAccessResult.ProRequired -> {
            ProRequiredDialog(result, onUpgrade, onDismiss)
        }

        is FeatureAccessResult.LimitReached -> {
            LimitReachedDialog(result, onUpgrade, onDismiss)
        }

        is FeatureAccessResult.AskDailyLimitReached ->
            AskDailyLimitSheet(result.used, result.limit, onUpgrade, onDismiss)

        else -> Unit
    }
}

/**
 * Generic upgrade/info alert.
 *
 * In the default mode (upgrade pitch), the dismiss action calls [onDismiss] and the upgrade
 * action calls [onUpgrade]. When [isProInfo] = true the user is already a PRO subscriber —
 * only a single "OK" action is shown, which calls [onDismiss].
 *
 * [usage] when non-null renders a progress bar preview (0..1).
 */
@Composable
fun UpgradeAlert(
    blockReason: String,
    title: String,
    body: String,
    onUpgrade: () -> Unit,
    onDismiss: () -> Unit,
    isProInfo: Boolean = false,
    usage: Float? = null,
) {
    // All three labels are resolved on every composition, even though Pro info mode uses only
    // okLabel and the upgrade pitch uses the other two.
    val okLabel = stringResource(Res.string.ok)
    val upgradeLabel = stringResource(Res.string.upgrade_button)
    val dismissLabel = stringResource(Res.string.upgrade_dismiss)
    // Pro info mode has one primary OK action that calls onDismiss, so onUpgrade cannot be reached
    // from this alert.
    val actions = if (isProInfo) {
        listOf(
            AlertAction(
                label = okLabel,
                isPrimary = true,
                onClick = onDismiss,
            ),
        )
    } else {
        // Dismiss comes first with the Cancel style and upgrade comes second as the primary
        // action. Both take the callbacks as given, and analytics wrapping happens in
        // UpgradePromptDialog.
        listOf(
            AlertAction(
                label = dismissLabel,
                style = AlertActionStyle.Cancel,
                onClick = onDismiss,
            ),
            AlertAction(
                label = upgradeLabel,
                isPrimary = true,
                onClick = onUpgrade,
            ),
        )
    }
    // onDismiss is given both to the actions and to the alert itself. Extra content is only passed
    // when usage is non-null, so alerts without usage show no progress bar.
    AppAlert(
        title = title,
        actions = actions,
        onDismiss = onDismiss,
        message = body,
        blockReason = blockReason,
        materialExtraContent = usage?.let { pct ->
            @Composable {
                // The progress lambda returns the captured pct, drawn in the error colour against
                // the surfaceVariant track.
                AppLinearProgressIndicator(
                    progress = { pct },
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.error,
                    trackColor = MaterialTheme.colorScheme.surfaceVariant,
                )
            }
        },
    )
}

@Composable
private fun AiRecordingLimitDialog(
    result: FeatureAccessResult.AiRecordingLimitReached,
    onUpgrade: () -> Unit,
    onDismiss: () -> Unit,
) {
    // A limit of zero or less shows a full bar and skips the division. Otherwise the quotient is
    // clamped to 0..1, so a used count above the limit still draws exactly a full bar.
    val ratio = if (result.limit > 0) {
        (result.used / result.limit).toFloat().coerceIn(0f, 1f)
    } else {
        1f
    }
    UpgradeAlert(
        blockReason = "upgrade_prompt_1",
        title = stringResource(Res.string.upgrade_ai_recordings_title),
        body = stringResource(Res.string.upgrade_ai_recordings_body),
        onUpgrade = onUpgrade,
        onDismiss = onDismiss,
        usage = ratio,
    )
}

/**
 * The result is not read, and the dialog's content depends only on isPro.
 */
@Composable
private fun ChatThreadLimitDialog(
    @Suppress("UNUSED_PARAMETER") result: FeatureAccessResult.ChatThreadLimitReached,
    onUpgrade: () -> Unit,
    onDismiss: () -> Unit,
    isPro: Boolean = false,
) {
    // isPro swaps the body for the info variant and turns on isProInfo, which leaves a single OK
    // action. The title is the same in both modes, and no usage bar is shown.
    UpgradeAlert(
        blockReason = "upgrade_prompt_2",
        title = stringResource(Res.string.upgrade_chat_thread_limit_title),
        body = if (isPro) {
            stringResource(Res.string.info_chat_thread_limit_body)
        } else {
            stringResource(Res.string.upgrade_chat_thread_limit_body)
        },
        onUpgrade = onUpgrade,
        onDismiss = onDismiss,
        isProInfo = isPro,
    )
}

@Composable
private fun ChatMessageLimitDialog(
    @Suppress("UNUSED_PARAMETER") result: FeatureAccessResult.ChatMessageLimitReached,
    onUpgrade: () -> Unit,
    onDismiss: () -> Unit,
    isPro: Boolean = false,
) {
    // Mirrors the thread-limit dialog: isPro selects the info body and the OK-only action, and the
    // title and lack of a usage bar are the same in both modes.
    UpgradeAlert(
        blockReason = "upgrade_prompt_3",
        title = stringResource(Res.string.upgrade_chat_message_limit_title),
        body = if (isPro) {
            stringResource(Res.string.info_chat_message_limit_body)
        } else {
            stringResource(Res.string.upgrade_chat_message_limit_body)
        },
        onUpgrade = onUpgrade,
        onDismiss = onDismiss,
        isProInfo = isPro,
    )
}

@Composable
private fun ProRequiredDialog(
    result: FeatureAccessResult.ProRequired,
    onUpgrade: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Keys that resolveFeatureName does not know are shown as the raw key string inside the body.
    val featureName = resolveFeatureName(result.featureName)
    // isProInfo is not set, so this alert always offers the upgrade action, whatever the caller's
    // isPro value is.
    UpgradeAlert(
        blockReason = "upgrade_prompt_4",
        title = stringResource(Res.string.upgrade_pro_required_title),
        body = stringResource(Res.string.upgrade_pro_required_body, featureName),
        onUpgrade = onUpgrade,
        onDismiss = onDismiss,
    )
}

/**
 * Body of an upgrade prompt without the [AppAlert] shell, for layouts that need their own
 * badge, title, preview and actions.
 *
 * [preview] when non-null renders a slot composable below the body.
 */
@Composable
fun UpgradePromptContent(
    body: String,
    modifier: Modifier = Modifier,
    badge: String? = null,
    title: String? = null,
    preview: (@Composable () -> Unit)? = null,
    primaryLabel: String? = null,
    onPrimary: (() -> Unit)? = null,
    secondaryLabel: String? = null,
    onSecondary: (() -> Unit)? = null,
) {
    // Every section except body is optional. Each spacer belongs to its own section, so omitting a
    // section leaves no stray gap.
    Column(modifier = modifier) {
        if (badge != null) {
            Surface(
                shape = RoundedCornerShape(50),
                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f),
            ) {
                Text(
                    text = badge,
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontWeight = FontWeight.SemiBold,
                    ),
                    color = MaterialTheme.colorScheme.primary,
                )
            }
            // Separates the badge from whatever follows it, whether that is the title or the body.
            Spacer(modifier = Modifier.height(12.dp))
        }

        if (title != null) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleLarge.copy(
                    fontWeight = FontWeight.SemiBold,
                ),
            )
            Spacer(modifier = Modifier.height(8.dp))
        }

        // With a title, the body uses the muted onSurfaceVariant colour. Without one,
        // Color.Unspecified lets the Text fall back to its default colour.
        Text(
            text = body,
            style = MaterialTheme.typography.bodyMedium,
            color = if (title != null) {
                MaterialTheme.colorScheme.onSurfaceVariant
            } else {
                Color.Unspecified
            },
        )

        // The preview slot is drawn with a 16dp gap below the body, only when it is non-null.
        if (preview != null) {
            Spacer(modifier = Modifier.height(16.dp))
            preview()
        }

        // The primary button needs both a label and a callback. If either is null, the button and
        // its spacer are left out.
        if (primaryLabel != null && onPrimary != null) {
            Spacer(modifier = Modifier.height(20.dp))
            Button(
                onClick = onPrimary,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp),
            ) { Text(primaryLabel) }
        }

        // The secondary button has no spacer of its own, so it sits directly under the primary
        // button, or under the body or preview when there is no primary button. Both buttons share
        // a 48dp minimum height.
        if (secondaryLabel != null && onSecondary != null) {
            TextButton(
                onClick = onSecondary,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp),
            ) { Text(secondaryLabel) }
        }
    }
}

@Composable
private fun LimitReachedDialog(
    result: FeatureAccessResult.LimitReached,
    onUpgrade: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The counter's localized name is substituted into the generic limit body.
    val counterLabel = resolveCounterName(result.counterType)
    // Same ratio rule as the AI recordings dialog: a limit of zero or less gives a full bar,
    // otherwise the value is clamped to 0..1.
    val ratio = if (result.limit > 0) {
        (result.used / result.limit).toFloat().coerceIn(0f, 1f)
    } else {
        1f
    }
    UpgradeAlert(
        blockReason = "upgrade_prompt_5",
        title = stringResource(Res.string.upgrade_limit_title),
        body = stringResource(Res.string.upgrade_limit_body, counterLabel),
        onUpgrade = onUpgrade,
        onDismiss = onDismiss,
        usage = ratio,
    )
}

/**
 * Composable only because stringResource must be called during composition. Any key not listed
 * here is returned unchanged as the feature name.
 */
@Composable
private fun resolveFeatureName(key: String): String = when (key) {
    "export_docx" -> stringResource(Res.string.feature_export_docx)
    "export_text" -> stringResource(Res.string.feature_export_text)
    "copy_transcript" -> stringResource(Res.string.feature_copy_transcript)
    "share_link" -> stringResource(Res.string.feature_share_link)
    "ad_free" -> stringResource(Res.string.feature_ad_free)
    "offline_transcription" -> stringResource(Res.string.feature_offline_transcription)
    "export_audio" -> stringResource(Res.string.feature_export_audio)
    "custom_template" -> stringResource(Res.string.feature_custom_template)
    "semantic_search" -> stringResource(Res.string.feature_semantic_search)
    "remove_branding" -> stringResource(Res.string.feature_remove_branding)
    "export_pdf" -> stringResource(Res.string.feature_export_pdf)
    "export_srt" -> stringResource(Res.string.feature_export_srt)
    "mcp_claude" -> stringResource(Res.string.feature_mcp_claude)
    "mcp_chatgpt" -> stringResource(Res.string.feature_mcp_chatgpt)
    "speaker_id" -> stringResource(Res.string.feature_speaker_id)
    "multilingual" -> stringResource(Res.string.feature_multilingual)
    else -> key
}

/**
 * Because the when has no else branch, every UsageCounterType value needs a case here or this
 * expression will not compile. Adding a counter type therefore forces a label to be added.
 */
@Composable
private fun resolveCounterName(type: UsageCounterType): String = when (type) {
    UsageCounterType.AI_POWERED_RECORDINGS -> stringResource(Res.string.usage_counter_ai_recordings)
    UsageCounterType.RECORDING_MINUTES -> stringResource(Res.string.usage_counter_recording_minutes)
    UsageCounterType.AUDIO_IMPORTS -> stringResource(Res.string.usage_counter_audio_imports)
    UsageCounterType.SHARE_TO_APP_IMPORTS -> stringResource(Res.string.usage_counter_share_to_app)
}
