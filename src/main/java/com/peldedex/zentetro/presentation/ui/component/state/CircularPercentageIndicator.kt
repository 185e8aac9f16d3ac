package com.peldedex.zentetro.presentation.ui.component.state

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.component.platform.AppCircularProgressIndicator

/**
 * A ring filled to [progress] (0..1) with the percentage in its centre; while [isLoading] an
 * indeterminate spinner instead.
 */
@Composable
fun CircularPercentageIndicator(
    progress: Float,
    isLoading: Boolean,
    size: Dp,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier.size(size), contentAlignment = Alignment.Center) {
        if (isLoading) {
            AppCircularProgressIndicator(modifier = Modifier.size(size), strokeWidth = 3.dp)
        } else {
            val clamped = progress.coerceIn(0f, 1f)
            AppCircularProgressIndicator(
                progress = { clamped },
                modifier = Modifier.size(size),
                strokeWidth = 3.dp,
            )
            Text(text = "${(clamped * 100).toInt()}%", style = MaterialTheme.typography.labelSmall)
        }
    }
}
