/*
 * Suspends on the helper's deeplink flow and hands each value to a CalendarConnectCollector, which
 * consumes the calendar-connect action.
 */
package com.peldedex.zentetro.presentation.ui.features.calendar

import com.peldedex.zentetro.navigation.AppDeeplinkHelper
import kotlinx.coroutines.CoroutineScope

// Watches incoming deeplinks for the calendar-connect action; never completes.
internal class CalendarScreenContentClosure5x1(
    private val deeplinkHelper: AppDeeplinkHelper,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The scope argument goes unused; collection runs in the caller's coroutine.
        deeplinkHelper.deeplinkUri.collect(CalendarConnectCollector(deeplinkHelper))
    }
}
