/*
 * Binds one label into a no-argument callback that sends the whole label to the view model to
 * start editing it.
 */
package com.peldedex.zentetro.presentation.ui.features.labels

import database.Label

import unnamed.EditLabelsContract

internal class StartEditingLabelAction(
    private val viewModel: EditLabelsViewModel,
    private val label: Label,
) : () -> Unit {
    override fun invoke() {
        viewModel.setEvent(EditLabelsContract.Event.StartEditingLabel(label))
    }
}
