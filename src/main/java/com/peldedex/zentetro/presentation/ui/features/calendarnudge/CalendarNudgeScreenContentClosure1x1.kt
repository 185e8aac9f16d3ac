/*
 * Suspending callback that, when run, sends the view model an OnAppear event carrying the screen's
 * nudgeId; the scope argument is unused.
 */
package com.peldedex.zentetro.presentation.ui.features.calendarnudge

import kotlinx.coroutines.CoroutineScope

@Suppress("PackageDirectoryMismatch")
internal class CalendarNudgeScreenContentClosure1x1(
    private val viewModel: CalendarNudgeViewModel,
    private val screen: CalendarNudgeScreen,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.setEvent(CalendarNudgeContract.Event.OnAppear(screen.nudgeId))
    }
}
