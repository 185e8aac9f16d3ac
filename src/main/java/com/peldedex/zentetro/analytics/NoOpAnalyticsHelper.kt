package com.peldedex.zentetro.analytics

/**
 * Default analytics helper for contexts where no other one is provided
 */
class NoOpAnalyticsHelper : UnifiedAnalyticsHelper()
