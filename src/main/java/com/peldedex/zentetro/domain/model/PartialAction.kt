/*
 * A plain enum of three constants with no properties or behaviour.
 */
package com.peldedex.zentetro.domain.model

enum class PartialAction { UPGRADE, TRANSCRIBE, AUDIO_GONE }
