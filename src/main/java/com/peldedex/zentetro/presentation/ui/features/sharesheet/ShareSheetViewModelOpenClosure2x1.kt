package com.peldedex.zentetro.presentation.ui.features.sharesheet

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/** Collects the combined input flows into state. Logs `opened` once after the calendar probe resolves. */
internal class ShareSheetViewModelOpenClosure2x1(
    private val viewModel: ShareSheetViewModel,
    private val args: ShareSheetArgs,
    private val gen: Int,
    private val opened: AtomicReference<Boolean?>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs until the inputs flow completes or the launching scope is cancelled.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val collector = FlowCollector<ShareSheetStateMapper.Inputs> { inputs ->
            // Ignore emissions from a sheet session that has since been replaced.
            if (gen != viewModel.generation) return@FlowCollector
            val mapped = ShareSheetStateMapper.map(inputs)
            viewModel.setState { mapped }
            // The flag flips only after calendarResolved is true, so emissions arriving before the
            // calendar probe finishes update state but never log; logOpened fires at most once per
            // flag.
            if (opened.get() != true && viewModel.local.value.calendarResolved) {
                opened.set(true)
                viewModel.logOpened(mapped)
            }
        }
        viewModel.inputsFlow(args, gen).collect(collector)
    }
}
