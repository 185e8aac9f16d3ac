package com.peldedex.zentetro.presentation.ui.features.transcript.model

/**
 * UNNAMED marks labels that still look like generic speaker tags.
 */
enum class SpeakerKind { PERSON, SELF, UNNAMED }
