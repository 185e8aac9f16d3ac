/*
 * Adapts the leave-shared-note port onto the shared-with-me repository and returns its Result
 * unchanged.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.domain.repository.share.SharedWithMeRepository
import com.peldedex.zentetro.presentation.ui.features.sharesheet.LeaveSharedNotePort

import org.koin.core.scope.Scope

/** Resolves [SharedWithMeRepository] from the scope on each call. */
internal class SharedNoteLeaver(private val scope: Scope) : LeaveSharedNotePort {
    /**
     * The lookup runs at call time, not at construction.
     */
    override suspend fun leave(shareId: String): Result<Unit> =
        scope.get<SharedWithMeRepository>().leave(shareId)
}
