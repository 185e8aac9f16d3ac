package com.peldedex.zentetro.presentation.mvi

/** What the user did on a screen, handed to [BaseViewModel.setEvent]. */
interface UiEvent
