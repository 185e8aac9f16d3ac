/*
 * Binds one label into a callback that takes the new name and sends an UpdateLabel event with the
 * label's id and that name.
 */
package com.peldedex.zentetro.presentation.ui.features.labels

import database.Label

import unnamed.EditLabelsContract

internal class UpdateLabelNameAction(
    private val viewModel: EditLabelsViewModel,
    private val label: Label,
) : (String) -> Unit {
    override fun invoke(newName: String) {
        viewModel.setEvent(EditLabelsContract.Event.UpdateLabel(label.id, newName))
    }
}
