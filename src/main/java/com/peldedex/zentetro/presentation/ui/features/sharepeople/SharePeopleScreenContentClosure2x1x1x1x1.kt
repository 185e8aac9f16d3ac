/*
 * Forwards each screen event unchanged to the view model as a function object.
 */
package com.peldedex.zentetro.presentation.ui.features.sharepeople

internal class SharePeopleScreenContentClosure2x1x1x1x1(
    private val viewModel: SharePeopleViewModel,
) : (SharePeopleContract.Event) -> Unit {
    override fun invoke(event: SharePeopleContract.Event) {
        viewModel.setEvent(event)
    }
}
