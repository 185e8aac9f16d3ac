package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.component.platform.AppCircularProgressIndicator

/** The app's busy spinner, in the primary colour unless told otherwise; size it with [modifier]. */
@Composable
fun ZenteTroLoadingIndicator(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.primary,
) {
    // Only the stroke is fixed here; the size comes from modifier alone.
    AppCircularProgressIndicator(modifier = modifier, color = color, strokeWidth = 2.5.dp)
}

/** The full-screen loading mark of the Loading state. */
@Composable
fun ZenteTroLoadingAnimation() {
    // 48 dp, larger than inline spinners, for a screen with nothing else on it.
    ZenteTroLoadingIndicator(modifier = Modifier.size(48.dp))
}
