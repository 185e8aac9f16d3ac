package com.peldedex.zentetro.platform.speech

import androidx.compose.runtime.Composable

import com.peldedex.zentetro.presentation.ui.component.dictation.rememberDictationLauncher

// Created once per process; null when native dictation is not available.
private val macEngine by lazy { MacDictationEngine.createOrNull() }

/**
 * The launcher gets null when the engine is unavailable.
 */
@Composable
fun rememberSpeechInputLauncher(prompt: String, onResult: (String) -> Unit): (() -> Unit)? {
    return rememberDictationLauncher(macEngine, prompt, onResult)
}

/**
 * Support depends only on whether the shared engine could be created.
 */
@Composable
fun rememberSpeechInputSupported(): Boolean =
    macEngine != null
