/*
 * Outcomes of externalPauseTransition: leave the sheet UI, pause it, or resume it.
 */
package com.peldedex.zentetro.presentation.ui.features.record

enum class ExternalPauseAction { None, PauseUi, ResumeUi }
