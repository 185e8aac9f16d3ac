package com.peldedex.zentetro.presentation.ui.features.insight

import cafe.adriel.voyager.core.screen.Screen
import com.peldedex.zentetro.domain.model.InsightType

/**
 * The summary of note [recordingId] written again in the language [targetLanguageCode]: the
 * insight screen for a summary in that language (generated the first time, stored after).
 */
class RegenerateLanguageScreen(recordingId: Int, targetLanguageCode: String) :
    Screen by InsightScreen(recordingId.toString(), InsightType.SUMMARY, targetLanguageCode)
