package com.peldedex.zentetro.presentation.ui.features.folders

import com.peldedex.zentetro.presentation.ui.component.clipboard.CopyConfirmationController
import kotlinx.coroutines.flow.FlowCollector

/**
 * Dirige los efectos del feature de agregar a carpeta hacia el [CopyConfirmationController].
 *
 * El efecto [AddToFolderContract.Effect.ShowMessage] se resuelve a texto y se muestra como
 * confirmación.
 *
 * @param controller El controller de confirmaciones. Puede ser `null`; en ese caso, los
 *   efectos `ShowMessage` se descartan en silencio.
 */
class AddToFolderEffectCollector(
    private val controller: CopyConfirmationController?
) : FlowCollector<AddToFolderContract.Effect> {
    /**
     * Effects other than ShowMessage match no branch and produce no confirmation.
     */
    override suspend fun emit(effect: AddToFolderContract.Effect) {
        // The message is resolved only when a controller exists, because the safe call skips
        // evaluating the argument entirely when the controller is null.
        when (effect) {
            is AddToFolderContract.Effect.ShowMessage -> controller?.confirm(
                effect.message.resolve()
            )
        }
    }
}
