/*
 * Pairs the Ask and note feature flags unchanged so both travel as one value to a single
 * collector.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

import com.peldedex.zentetro.domain.model.flags.AskFeatureFlags
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlags

internal class AskViewModelClosure6x1 : suspend (AskFeatureFlags, NoteFeatureFlags) -> Pair<AskFeatureFlags, NoteFeatureFlags> {
    override suspend fun invoke(p1: AskFeatureFlags, p2: NoteFeatureFlags): Pair<AskFeatureFlags, NoteFeatureFlags> = p1 to p2
}
