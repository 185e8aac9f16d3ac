/*
 * Extension functions on AnalyticsHelper that log upgrade-prompt and full-transcription events
 * through logEvent. Each builds an AnalyticsEvent with key/value params as extras. Both
 * upgrade-prompt loggers share one private builder and differ only in event type.
 */
package com.peldedex.zentetro.analytics

fun AnalyticsHelper.logUpgradePromptShown(limit: String, surface: String) =
    upgradePromptEvent("upgrade_prompt_shown", limit, surface)

fun AnalyticsHelper.logUpgradePromptTapped(limit: String, surface: String) =
    upgradePromptEvent("upgrade_prompt_tapped", limit, surface)

fun AnalyticsHelper.logFullTranscriptionRequested(surface: String, result: String) =
    logEvent(
        AnalyticsEvent(
            type = "full_transcription_requested",
            extras = listOf(
                AnalyticsEvent.Param(key = "surface", value = surface),
                AnalyticsEvent.Param(key = "result", value = result),
            )
        )
    )

/**
 * Extras always hold limit first, then surface. The values are passed through as given, with no
 * blank check.
 */
private fun AnalyticsHelper.upgradePromptEvent(type: String, limit: String, surface: String) =
    logEvent(
        AnalyticsEvent(
            type = type,
            extras = listOf(
                AnalyticsEvent.Param(key = "limit", value = limit),
                AnalyticsEvent.Param(key = "surface", value = surface),
            )
        )
    )
