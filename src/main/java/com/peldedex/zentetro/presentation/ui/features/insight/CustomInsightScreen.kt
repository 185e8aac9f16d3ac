package com.peldedex.zentetro.presentation.ui.features.insight

import cafe.adriel.voyager.core.screen.Screen
import com.peldedex.zentetro.domain.model.InsightType

/**
 * Runs the saved custom prompt [prompt] (named [title]) on note [recordingId]: the insight screen
 * with the prompt in place of a built-in one.
 */
class CustomInsightScreen(recordingId: Int, title: String, prompt: String) :
    Screen by InsightScreen(recordingId.toString(), InsightType.SUMMARY, null, prompt, title)
