/*
 * One speaker's raw label, shown name, kind and guessed-name flag.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript.model

data class SpeakerIdentity(
    val label: String,
    val displayName: String,
    val kind: SpeakerKind,
    val isGuessed: Boolean,
)
