package com.peldedex.zentetro.presentation.ui.features.record.component.sheet

// Trailing action shown in the record sheet's top bar.
enum class RecordingTopAction { NONE, SOURCE_MENU, DISCARD }
