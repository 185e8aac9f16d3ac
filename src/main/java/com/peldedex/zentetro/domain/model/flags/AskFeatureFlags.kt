/*
 * Ask feature switches: off by default, with voice input and history sync on.
 */
package com.peldedex.zentetro.domain.model.flags

data class AskFeatureFlags(
    val enabled: Boolean = false,
    val voiceInput: Boolean = true,
    val historySync: Boolean = true,
)
