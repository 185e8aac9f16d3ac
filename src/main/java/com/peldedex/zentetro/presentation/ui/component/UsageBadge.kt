/*
 * Renders a rounded pill that shows how much of a usage quota has been used, as a circular
 * progress ring beside a used-of-limit text. UsageBadge picks one tint from usagePercent and
 * applies it to the background, ring, track and label, so all of them change color together.
 * formatUsageLabel turns the counter into a localized string chosen by the counter type. The
 * compact flag shrinks the padding, ring size and text style.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.domain.model.usage.UsageCounterState
import com.peldedex.zentetro.domain.model.usage.UsageCounterType
import com.peldedex.zentetro.presentation.ui.component.platform.AppCircularProgressIndicator

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.ai_recordings_used_of
import zentetro.composeapp.generated.resources.imports_used_of
import zentetro.composeapp.generated.resources.minutes_used_of

import org.jetbrains.compose.resources.stringResource

@Composable
fun UsageBadge(
    counterState: UsageCounterState,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    // The thresholds are strict: 0.85 gives the error color, exactly 0.8 falls to orange, and 0.5
    // or below stays primary.
    val usageColor = when {
        counterState.usagePercent > 0.8f -> MaterialTheme.colorScheme.error
        counterState.usagePercent > 0.5f -> Color(0xFFFF9800)
        else -> MaterialTheme.colorScheme.primary
    }

    val usageLabel = formatUsageLabel(counterState)

    // The background is the same tint at 10% alpha, so the pill stays pale behind text drawn in
    // the full tint.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(usageColor.copy(alpha = 0.1f))
            .padding(horizontal = if (compact) 6.dp else 10.dp, vertical = if (compact) 2.dp else 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppCircularProgressIndicator(
            progress = { counterState.usagePercent },
            modifier = Modifier.size(if (compact) 14.dp else 18.dp),
            color = usageColor,
            strokeWidth = 2.dp,
            trackColor = usageColor.copy(alpha = 0.2f),
            strokeCap = StrokeCap.Round,
        )

        Text(
            text = usageLabel,
            color = usageColor,
            style = if (compact) MaterialTheme.typography.labelSmall
            else MaterialTheme.typography.labelMedium,
        )
    }
}

@Composable
private fun formatUsageLabel(counterState: UsageCounterState): String {
    // Both counts go through toInt before formatting, so the label shows whole numbers only.
    val used = counterState.used.toInt()
    val limit = counterState.tierLimit.toInt()

    // This when has no else branch, so any new UsageCounterType needs its own entry here for the
    // code to compile.
    return when (counterState.counterType) {
        UsageCounterType.AI_POWERED_RECORDINGS ->
            stringResource(Res.string.ai_recordings_used_of, used, limit)

        UsageCounterType.RECORDING_MINUTES ->
            stringResource(Res.string.minutes_used_of, used, limit)

        // Both import types share one string, so audio imports and share-to-app imports read the
        // same on the badge.
        UsageCounterType.AUDIO_IMPORTS,
        UsageCounterType.SHARE_TO_APP_IMPORTS,
            ->
            stringResource(Res.string.imports_used_of, used, limit)
    }
}
