package com.peldedex.zentetro.presentation.ui.features.insight

import cafe.adriel.voyager.core.screen.Screen
import com.peldedex.zentetro.domain.model.InsightType

/**
 * Note [recordingId] in the language [targetLanguageCode]: the insight screen for a translation
 * into that language (generated the first time, stored after as a translate row).
 */
class RegenerateLanguageScreen(recordingId: Int, targetLanguageCode: String) :
    Screen by InsightScreen(recordingId.toString(), InsightType.TRANSLATE, targetLanguageCode)
