package com.peldedex.zentetro.analytics

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Being static, a change of the provided helper recomposes the whole provided subtree instead of
 * only the readers.
 */
val LocalAnalyticsHelper = staticCompositionLocalOf<UnifiedAnalyticsHelper> { NoOpAnalyticsHelper() }

/**
 * Provide AnalyticsHelper in composition.
 */
@Composable
fun ProvideAnalyticsHelper(analyticsHelper: UnifiedAnalyticsHelper, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalAnalyticsHelper provides analyticsHelper) {
        content()
    }
}


/**
 * Key for the current theme; defaults to a fresh object.
 */
val LocalThemeKey = compositionLocalOf<Any> { Any() }
