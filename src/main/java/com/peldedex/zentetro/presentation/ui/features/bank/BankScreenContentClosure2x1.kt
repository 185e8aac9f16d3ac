/*
 * Suspending handler that collects the view model's effect stream in the given scope and hides the
 * bottom sheet whenever a CloseBottomSheet effect arrives; message effects produce no action here.
 */
package com.peldedex.zentetro.presentation.ui.features.bank

import cafe.adriel.voyager.navigator.bottomSheet.BottomSheetNavigator

import kotlinx.coroutines.CoroutineScope

class BankScreenContentClosure2x1(
    private val screenModel: BankScreenViewModel,
    private val bottomSheetNavigator: BottomSheetNavigator
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        screenModel.uiEffect.collect { effect ->
            when (effect) {
                is BankContract.Effect.ShowMessage -> {}
                BankContract.Effect.CloseBottomSheet -> bottomSheetNavigator.hide()
            }
        }
    }
}
