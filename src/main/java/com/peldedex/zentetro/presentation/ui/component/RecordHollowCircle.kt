/*
 * Draws a hollow ring as an empty circular box with a coloured border, along with a preview that
 * renders it using its default values.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.theme.redOrange
import org.jetbrains.compose.ui.tooling.preview.Preview

/**
 * Sizes are whole dp: with the defaults 24 and 8, the border covers 8dp inward on each side, which
 * leaves an 8dp hollow centre.
 */
@Composable
fun RecordHollowCircle(
    sizeDp: Int = 24,
    borderWidthDp: Int = 8,
    borderColor: Color = redOrange
) {
    // The box holds no content, so only the circular border is drawn.
    Box(
        modifier = Modifier
            .size(sizeDp.dp)
            .clip(CircleShape)
            .border(BorderStroke(borderWidthDp.dp, borderColor), CircleShape)

    )
}

@Preview
@Composable
fun RecordHollowCirclePreview() {
    RecordHollowCircle()
}
