/*
 * Private suspend extension on ShareSheetViewModel that only calls refreshTeamCache.
 */
package com.peldedex.zentetro.presentation.ui.features.sharesheet

private suspend fun ShareSheetViewModel.changeAccessLevelJob() {
    refreshTeamCache()
}
