/*
 * No-argument callback that hides the bottom sheet through the given navigator, with no other side
 * effects.
 */
package com.peldedex.zentetro.presentation.ui.features.bank

import cafe.adriel.voyager.navigator.bottomSheet.BottomSheetNavigator

class BankScreenContentClosure4x1(
    private val navigator: BottomSheetNavigator
) : () -> Unit {
    override fun invoke() {
        navigator.hide()
    }
}
