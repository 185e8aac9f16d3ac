/*
 * Draws a tutorial tip as a rounded card with a triangular pointer on its top or bottom edge, a
 * step indicator and two buttons. TipBubble pads the outer box on the pointer's edge by the arrow
 * height. It then paints the triangle into that padding from a drawBehind whose size is the card
 * alone. The triangle uses the same inverseSurface colour as the card, so the two read as one
 * shape. Taps go back through the two callbacks, and Dots draws the step position with one merged
 * accessibility label.
 */
package com.peldedex.zentetro.presentation.ui.component.tips

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme

import kotlin.math.min

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.tip_a11y_pane
import zentetro.composeapp.generated.resources.tip_got_it
import zentetro.composeapp.generated.resources.tip_skip
import zentetro.composeapp.generated.resources.tip_step_of

import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview

/**
 * Height of the speech-bubble arrow, in dp.
 */
val TipArrowHeight = 8.dp

/**
 * Width of the arrow's base. Half of it, 8dp, extends on each side of the arrow's centre.
 */
private val TipArrowWidth = 16.dp
/**
 * Smallest allowed distance from the card's left or right edge to the arrow's centre. With the 8dp
 * half-width, the base ends at least 8dp in from the side, clear of the rounded corners.
 */
private val TipArrowMargin = 16.dp
/**
 * Cap on the bubble's width. Text wraps beyond it.
 */
private val TipMaxWidth = 280.dp

/**
 * The spotlight's floating speech-bubble. Pure UI: it renders just what it is
 * handed and reports taps via callbacks. [arrowX] is the arrow's horizontal
 * centre within the bubble.
 */
@Composable
fun TipBubble(
    title: String,
    body: String,
    dotsIndex: Int,
    dotsSize: Int,
    arrowEdge: ArrowEdge,
    arrowX: Dp,
    onGotIt: () -> Unit,
    onSkipAll: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read here because MaterialTheme.colorScheme can only be read in composition, not inside the
    // drawBehind lambda.
    val arrowColor = MaterialTheme.colorScheme.inverseSurface
    // Marking the bubble a pane plus a polite live region makes screen readers
    // announce it when it appears.
    val panePrefix = stringResource(Res.string.tip_a11y_pane)
    Box(
        modifier = modifier
            .widthIn(max = TipMaxWidth)
            .semantics {
                // Screen readers use the pane title when the bubble appears as a new pane.
                paneTitle = panePrefix
                liveRegion = LiveRegionMode.Polite
            }
            // Reserve room for the arrow on the edge it's drawn on, so it never
            // overlaps the card.
            .padding(
                top = if (arrowEdge == ArrowEdge.TOP) TipArrowHeight else 0.dp,
                bottom = if (arrowEdge == ArrowEdge.BOTTOM) TipArrowHeight else 0.dp,
            )
            .drawBehind {
                val w = TipArrowWidth.toPx()
                val h = TipArrowHeight.toPx()
                // The clamp below keeps cx within [margin, width - margin]. On a 280dp card, an
                // arrowX of 300dp becomes 264dp. Using min(margin, width / 2) keeps the lower
                // bound from passing the upper on narrow cards, which would make coerceIn throw. A
                // 20dp-wide card gives bounds [10, 10], so the arrow sits centred.
                val margin = TipArrowMargin.toPx()
                // Pin the arrow inside the card and clear of its rounded corners even
                // when the anchor sits near an edge.
                val cx = arrowX.toPx().coerceIn(min(margin, size.width / 2f), size.width - min(margin, size.width / 2f))
                val path = Path()
                // Any edge other than TOP is drawn as BOTTOM.
                if (arrowEdge == ArrowEdge.TOP) {
                    // The triangle's base lies on the card's top edge at y = 0, and its tip goes
                    // to negative y, into the padding reserved above.
                    path.moveTo(cx - w / 2f, 0f)
                    path.lineTo(cx, -h)                 // tip reaches above the card
                    path.lineTo(cx + w / 2f, 0f)
                } else {
                    // Mirrors the top case: the base sits on the card's bottom edge and the tip
                    // goes into the bottom padding.
                    path.moveTo(cx - w / 2f, size.height)
                    path.lineTo(cx, size.height + h)    // tip reaches below the card
                    path.lineTo(cx + w / 2f, size.height)
                }
                path.close()
                drawPath(path, arrowColor)
            },
    ) {
        Surface(
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.inverseSurface,
            contentColor = MaterialTheme.colorScheme.inverseOnSurface,
            shadowElevation = 6.dp,
        ) {
            // The end padding is 8dp here. The texts add their own 8dp end padding, so text ends
            // 16dp from the edge while the buttons sit closer to it.
            Column(Modifier.padding(start = 16.dp, end = 8.dp, top = 14.dp, bottom = 6.dp)) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(end = 8.dp),
                )
                Spacer(Modifier.size(4.dp))
                Text(
                    text = body,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(end = 8.dp),
                )
                Spacer(Modifier.size(6.dp))
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // A single-step tour shows no dots.
                    if (dotsSize > 1) {
                        Dots(index = dotsIndex, size = dotsSize)
                    }
                    // The weighted spacer pushes both buttons to the end of the row, whether or
                    // not the dots are shown.
                    Spacer(Modifier.weight(1f))
                    // The 48dp minimum height keeps the button at a comfortable touch-target size,
                    // even though the text button is compact.
                    TextButton(
                        onClick = onSkipAll,
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = MaterialTheme.colorScheme.inverseOnSurface,
                        ),
                        modifier = Modifier.defaultMinSize(minHeight = 48.dp),
                    ) {
                        Text(stringResource(Res.string.tip_skip))
                    }
                    // This button takes the surface colours as its container, so it contrasts with
                    // the inverse-coloured card, unlike Skip, which stays transparent.
                    TextButton(
                        onClick = onGotIt,
                        colors = ButtonDefaults.textButtonColors(
                            containerColor = MaterialTheme.colorScheme.surface,
                            contentColor = MaterialTheme.colorScheme.onSurface,
                        ),
                        modifier = Modifier.defaultMinSize(minHeight = 48.dp),
                    ) {
                        Text(stringResource(Res.string.tip_got_it))
                    }
                }
            }
        }
    }
}

@Composable
private fun Dots(index: Int, size: Int) {
    // The index is zero-based, so the string gets a one-based position. Index 1 of 8 passes 2 and
    // 8.
    val a11y = stringResource(Res.string.tip_step_of, index + 1, size)
    val onSurface = MaterialTheme.colorScheme.inverseOnSurface
    Row(
        // Announce "N of M" once instead of reading each dot.
        modifier = Modifier.semantics(mergeDescendants = true) { contentDescription = a11y },
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the dot at index is fully opaque, and the rest are drawn at 35% alpha. An index
        // outside 0 until size leaves every dot dimmed.
        for (i in 0 until size) {
            Box(
                modifier = Modifier
                    .size(6.dp)
                    .background(
                        if (i == index) onSurface else onSurface.copy(alpha = 0.35f),
                        CircleShape,
                    ),
            )
        }
    }
}

/**
 * The two previews cover the light and dark themes, with the arrow on each edge.
 */
@Preview
@Composable
private fun TipBubbleLightPreview() = ZenteTroTheme(darkTheme = false) {
    TipBubble(
        title = "Spin the wheel to pick a tag",
        body = "Deal with just the notes you meant to.",
        dotsIndex = 0, dotsSize = 8,
        arrowEdge = ArrowEdge.BOTTOM, arrowX = 120.dp,
        onGotIt = {}, onSkipAll = {},
    )
}

@Preview
@Composable
private fun TipBubbleDarkPreview() = ZenteTroTheme(darkTheme = true) {
    TipBubble(
        title = "Follow a line of thought",
        body = "Tap a thread to travel through its notes in order.",
        dotsIndex = 1, dotsSize = 8,
        arrowEdge = ArrowEdge.TOP, arrowX = 120.dp,
        onGotIt = {}, onSkipAll = {},
    )
}
