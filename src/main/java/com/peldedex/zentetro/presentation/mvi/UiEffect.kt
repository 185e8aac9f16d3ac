package com.peldedex.zentetro.presentation.mvi

/** A one-off order to a screen (navigate, show a message), sent through [BaseViewModel.uiEffect]. */
interface UiEffect
