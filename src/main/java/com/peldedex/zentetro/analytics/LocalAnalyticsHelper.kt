package com.peldedex.zentetro.analytics

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The analytics helper for the composables below [ProvideAnalyticsHelper]; outside it, a helper
 * that resolves its loggers through Koin on first use.
 */
val LocalAnalyticsHelper = staticCompositionLocalOf { UnifiedAnalyticsHelper() }

/** Provides [analyticsHelper] as [LocalAnalyticsHelper] to [content]. */
@Composable
fun ProvideAnalyticsHelper(analyticsHelper: UnifiedAnalyticsHelper, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalAnalyticsHelper provides analyticsHelper, content = content)
}
