/*
 * Orders database recordings by dateTime in descending order, since b is compared before a.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import database.Recording

class HomeViewModelLaunchAttendeeSyncInvokeSuspendInlinedSortedByDescendingClosure1x1 : Comparator<Recording> {
    override fun compare(a: Recording, b: Recording): Int = compareValues(b.dateTime, a.dateTime)
}
