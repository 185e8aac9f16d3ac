/*
 * Single-method port for leaving a share, with failure reported in the Result.
 */
package com.peldedex.zentetro.presentation.ui.features.sharesheet

fun interface LeaveSharedNotePort {
    suspend fun leave(shareId: String): Result<Unit>
}
