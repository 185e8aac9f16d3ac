/*
 * Draws a single-choice segmented control: a rounded track with a sliding thumb, with a row of
 * equal-width tappable labels drawn over it. The caller owns the selected index and gets taps
 * through onSelect, so the control only moves when the caller passes a new index. The thumb's
 * horizontal offset springs toward the selected segment.
 */
package com.peldedex.zentetro.presentation.ui.component.reader

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme

import org.jetbrains.compose.ui.tooling.preview.Preview

private val TrackShape = RoundedCornerShape(10.dp)
private val ThumbShape = RoundedCornerShape(8.dp)
private val TrackHeight = 36.dp

// Height of the tappable row; also the minimum height of the whole control.
private val TouchHeight = 44.dp

// Gap between the sliding thumb and the track edges.
private val ThumbInset = 2.dp

@Composable
fun ReaderSegmentedControl(
    options: List<String>,
    selected: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Returning early avoids dividing the width by zero and calling coerceIn(0, -1), which throws
    // because its range is empty.
    if (options.isEmpty()) return
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = TouchHeight)
            .padding(horizontal = 16.dp, vertical = 4.dp),
        contentAlignment = Alignment.Center,
    ) {
        // maxWidth is measured inside the 16dp horizontal padding, so a 360dp slot with three
        // options gives (360 - 32) / 3, about 109.3dp per segment.
        val segmentWidth = maxWidth / options.size
        // The index is clamped before it scales the offset, so selected = 5 with three options
        // parks the thumb at 2 × segmentWidth instead of past the track.
        val thumbOffset by animateDpAsState(
            targetValue = segmentWidth * selected.coerceIn(0, options.lastIndex),
            animationSpec = spring(),
            label = "readerSegmentThumb",
        )

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(TrackHeight)
                .background(MaterialTheme.colorScheme.surfaceVariant, TrackShape),
        ) {
            // Padding comes before width, so the 2dp inset on each side plus segmentWidth minus
            // 4dp adds up to exactly one segment, and the thumb is 32dp tall inside the 36dp
            // track.
            Box(
                modifier = Modifier
                    .offset(x = thumbOffset)
                    .padding(ThumbInset)
                    .width(segmentWidth - (ThumbInset * 2))
                    .fillMaxHeight()
                    .shadow(elevation = 1.dp, shape = ThumbShape)
                    .background(MaterialTheme.colorScheme.surface, ThumbShape),
            )
        }

        // The row is declared after the track, so it draws on top and receives the taps.
        // weight(1f) makes each cell as wide as segmentWidth, which keeps every label centred over
        // the thumb's resting spot.
        Row(modifier = Modifier.fillMaxWidth().height(TouchHeight)) {
            options.forEachIndexed { index, label ->
                val isSelected = index == selected
                // selectable with Role.Tab reports the selected state to accessibility services,
                // and a tap on the already selected cell still calls onSelect.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .selectable(
                            selected = isSelected,
                            role = Role.Tab,
                            onClick = { onSelect(index) },
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // With maxLines = 1, a label too long for its segment is clipped rather than
                    // wrapped.
                    Text(
                        text = label,
                        color = if (isSelected) {
                            MaterialTheme.colorScheme.onSurface
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        },
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

/**
 * onSelect does nothing here, so tapping in the preview never moves the thumb off the first
 * option.
 */
@Preview
@Composable
private fun ReaderSegmentedControlPreview() {
    ZenteTroTheme(darkTheme = null) {
        ReaderSegmentedControl(
            options = listOf("Original", "Compare", "Settings"),
            selected = 0,
            onSelect = {},
        )
    }
}
