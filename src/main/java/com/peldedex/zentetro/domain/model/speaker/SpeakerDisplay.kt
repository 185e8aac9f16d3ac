package com.peldedex.zentetro.domain.model.speaker

/**
 * How a speaker is shown in-app:
 *  - the name matches the current profile name → `youText`, isYou=true
 *  - a name is known → the name; isGuessed=true when it was inferred by AI
 *  - no name → the raw label
 */
data class SpeakerDisplay(
    val text: String,
    val isGuessed: Boolean,
    val isYou: Boolean,
)
