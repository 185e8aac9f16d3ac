@file:JvmName("SpeakerRenameFlowKt")

package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.speaker.SpeakerName
import com.peldedex.zentetro.domain.model.speaker.SpeakerNameSource

/** Tag for how a speaker got its current name (none = no name entry). */
fun speakerSourceTag(label: String, names: Map<String, SpeakerName>): String =
    when (names[label]?.source) {
        SpeakerNameSource.User -> "user"
        SpeakerNameSource.Ai -> "ai"
        // No entry in the map for this label, as opposed to an entry with a known source.
        null -> "none"
    }
