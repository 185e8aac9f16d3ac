/*
 * Draws a reader's bottom bar: a background-colored strip with a start slot on the left and an end
 * group on the right, plus a gradient fade just above it. One background color feeds both the fill
 * and the fade, so the fade meets the bar seamlessly.
 */
package com.peldedex.zentetro.presentation.ui.component.reader

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme
import org.jetbrains.compose.ui.tooling.preview.Preview

/**
 * Used both as the fade's height and as its negative offset, so the strip ends exactly at the
 * bar's top edge.
 */
val ReaderBottomFadeHeight = 24.dp

@Composable
fun ReaderBottomBar(
    start: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    end: @Composable RowScope.() -> Unit,
) {
    val bg = MaterialTheme.colorScheme.background
    // Offsets do not change layout size, so the fade lies outside this Box's measured bounds and
    // overlaps content above the bar.
    Box(modifier = modifier.fillMaxWidth()) {
        // The background comes before the inset padding, so the color also fills the area under
        // the navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(bg)
                .windowInsetsPadding(WindowInsets.navigationBars),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The children of start become direct children of this SpaceBetween row. In the
                // preview, two Texts and the end Row give three items, placed left, centre and
                // right.
                start()
                // The end lambda is this inner Row's content, so its items sit together, 8dp
                // apart, at the right edge.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    content = end,
                )
            }
        }
        // Gradient strip drawn just above the bar, fading from transparent into the background.
        Box(
            modifier = Modifier
                .align(Alignment.TopStart)
                .offset(y = -ReaderBottomFadeHeight)
                .fillMaxWidth()
                .height(ReaderBottomFadeHeight)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            bg.copy(alpha = 0f),
                            bg,
                        ),
                    ),
                ),
        )
    }
}

@Preview
@Composable
private fun ReaderBottomBarPreview() {
    ZenteTroTheme(darkTheme = null) {
        ReaderBottomBar(
            start = {
                Text("OUTLINE", style = MaterialTheme.typography.labelLarge)
                Text("OUTLINE", style = MaterialTheme.typography.labelLarge)
            },
            end = {
                Text("OUTLINE", style = MaterialTheme.typography.labelLarge)},
        )
    }
}
