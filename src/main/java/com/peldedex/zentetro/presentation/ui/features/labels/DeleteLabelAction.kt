/*
 * Binds one label into a no-argument callback that asks the view model to delete it by id.
 */
package com.peldedex.zentetro.presentation.ui.features.labels

import database.Label

import unnamed.EditLabelsContract

internal class DeleteLabelAction(
    private val viewModel: EditLabelsViewModel,
    private val label: Label,
) : () -> Unit {
    override fun invoke() {
        viewModel.setEvent(EditLabelsContract.Event.DeleteLabel(label.id))
    }
}
