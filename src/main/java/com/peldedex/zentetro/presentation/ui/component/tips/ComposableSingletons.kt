/*
 * Holds ready-made composable lambdas for the tip bubble: two previews that render TipBubble with
 * fixed sample text and no-op callbacks, and two button labels that load localized strings. The
 * labels take a RowScope receiver, so they can be passed directly as Row-based slot content.
 */
package com.peldedex.zentetro.presentation.ui.component.tips

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.tip_got_it
import zentetro.composeapp.generated.resources.tip_skip_all

import org.jetbrains.compose.resources.stringResource

internal object ComposableSingletons {
    /**
     * Arrow on the bottom edge, which TipBubblePlacement picks when the bubble fits above its
     * target; dotsIndex 0 with dotsSize 3 shows the first step.
     */
    val recordTipPreview: @Composable () -> Unit = {
        TipBubble(
            title = "Tap Record to start taking notes",
            body = "ParrotNotes writes the transcript and summary for you.",
            dotsIndex = 0,
            dotsSize = 3,
            arrowEdge = ArrowEdge.BOTTOM,
            arrowX = 120.dp,
            onSkipAll = { },
            onGotIt = { },
            modifier = Modifier.padding(16.dp),
        )
    }

    /**
     * Mirror case with the arrow on top, the placement used when the bubble falls back below its
     * target; arrowX 40.dp sits near the left edge.
     */
    val insightsTipPreview: @Composable () -> Unit = {
        TipBubble(
            title = "Insights turn notes into action items",
            body = "Meeting reports, key points and more, in one tap.",
            dotsIndex = 1,
            dotsSize = 2,
            arrowEdge = ArrowEdge.TOP,
            arrowX = 40.dp,
            onSkipAll = { },
            onGotIt = { },
            modifier = Modifier.padding(16.dp),
        )
    }

    /**
     * Bold weight sets this confirm label apart from the otherwise identically styled skip label.
     */
    val gotItLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(Res.string.tip_got_it),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium,
        )
    }

    val skipAllLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(Res.string.tip_skip_all),
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
