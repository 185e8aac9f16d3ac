/*
 * Draws one row of a lazy label list: it picks the label at the index, checks the shared state for
 * which row is being edited, and hands three remembered callbacks to LabelItem.
 */
package com.peldedex.zentetro.presentation.ui.features.labels

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import database.Label

import unnamed.EditLabelsContract
import unnamed.LabelItem

class LabelItemContent(
    private val items: List<Label>,
    private val viewModel: EditLabelsViewModel,
    private val state: State<EditLabelsContract.State>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val label = items[index]
        // A null editingLabelId means no row is in edit mode, so isEditing is false for every
        // label.
        val isEditing = state.value.editingLabelId?.toLong() == label.id
        // Remembered per viewModel and label, so the callbacks keep their identity across
        // recompositions.
        val startEditing = remember(viewModel, label) {
            StartEditingLabelAction(viewModel, label)
        }
        val deleteLabel = remember(viewModel, label) {
            DeleteLabelAction(viewModel, label)
        }
        val updateName = remember(viewModel, label) {
            UpdateLabelNameAction(viewModel, label)
        }
        LabelItem(label, isEditing, startEditing, deleteLabel, updateName)
    }
}
