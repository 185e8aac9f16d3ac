/*
 * Wraps one call to readCalendar as a suspend block, passing the sheet's args and generation
 * number unchanged; the scope argument is unused.
 */
package com.peldedex.zentetro.presentation.ui.features.sharesheet

import kotlinx.coroutines.CoroutineScope

/** Calendar probe for the opened analytics gate. */
internal class ShareSheetViewModelOpenClosure2x2(
    private val viewModel: ShareSheetViewModel,
    private val args: ShareSheetArgs,
    private val gen: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.readCalendar(args, gen)
    }
}
