/*
 * Event callback that passes each screen event straight to the view model's handleEvent.
 */
package com.peldedex.zentetro.presentation.ui.features.bank

class BankScreenContentClosure3x1(
    private val viewModel: BankScreenViewModel
) : (BankContract.Event) -> Unit {
    override fun invoke(event: BankContract.Event) {
        viewModel.handleEvent(event)
    }
}
