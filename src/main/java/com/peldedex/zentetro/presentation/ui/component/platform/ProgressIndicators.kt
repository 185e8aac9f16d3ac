package com.peldedex.zentetro.presentation.ui.component.platform

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.Dp

/** The app's spinning indicator. */
@Composable
fun AppCircularProgressIndicator(
    modifier: Modifier = Modifier,
    color: Color = ProgressIndicatorDefaults.circularColor,
    strokeWidth: Dp = ProgressIndicatorDefaults.CircularStrokeWidth,
) {
    // This is indeterminate: it spins with no progress value.
    CircularProgressIndicator(modifier = modifier, color = color, strokeWidth = strokeWidth)
}

/** The app's ring filled to [progress] (0..1). */
@Composable
fun AppCircularProgressIndicator(
    progress: () -> Float,
    modifier: Modifier = Modifier,
    color: Color = ProgressIndicatorDefaults.circularColor,
    strokeWidth: Dp = ProgressIndicatorDefaults.CircularStrokeWidth,
    trackColor: Color = ProgressIndicatorDefaults.circularDeterminateTrackColor,
    strokeCap: StrokeCap = ProgressIndicatorDefaults.CircularDeterminateStrokeCap,
) {
    // The lambda lets Material read progress while drawing, so frequent updates need not recompose
    // the caller.
    CircularProgressIndicator(
        progress = progress,
        modifier = modifier,
        color = color,
        strokeWidth = strokeWidth,
        trackColor = trackColor,
        strokeCap = strokeCap,
    )
}

/** The app's indeterminate bar. */
@Composable
fun AppLinearProgressIndicator(
    modifier: Modifier = Modifier,
) {
    // This is indeterminate: it shows activity without a value.
    LinearProgressIndicator(modifier = modifier)
}

/** The app's bar filled to [progress] (0..1). */
@Composable
fun AppLinearProgressIndicator(
    progress: () -> Float,
    modifier: Modifier = Modifier,
    color: Color = ProgressIndicatorDefaults.linearColor,
    trackColor: Color = ProgressIndicatorDefaults.linearTrackColor,
    strokeCap: StrokeCap = ProgressIndicatorDefaults.LinearStrokeCap,
) {
    // The lambda lets Material read progress while drawing, so frequent updates need not recompose
    // the caller.
    LinearProgressIndicator(
        progress = progress,
        modifier = modifier,
        color = color,
        trackColor = trackColor,
        strokeCap = strokeCap,
    )
}

/** Same as the lambda form, for a progress value already read (e.g. an animated state). */
@Composable
fun AppLinearProgressIndicator(
    progress: Float,
    modifier: Modifier = Modifier,
    color: Color = ProgressIndicatorDefaults.linearColor,
    trackColor: Color = ProgressIndicatorDefaults.linearTrackColor,
    strokeCap: StrokeCap = ProgressIndicatorDefaults.LinearStrokeCap,
) {
    // Wrapping the plain value in a lambda reuses the lambda form. The caller still recomposes on
    // each change, because it reads the value itself.
    AppLinearProgressIndicator({ progress }, modifier, color, trackColor, strokeCap)
}
