package com.peldedex.zentetro.presentation.mvi

/** What a screen shows, held by [BaseViewModel.uiState]. */
interface UiState
