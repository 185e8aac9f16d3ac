/*
 * Reads done and imps by position, so both lists must follow the entry order of ids; the Rest
 * fields pass into the state unchanged.
 */
package com.peldedex.zentetro.data.local.repository.tips

import com.peldedex.zentetro.domain.model.tips.TipId
import com.peldedex.zentetro.domain.model.tips.TipsPersistedState
import kotlin.enums.EnumEntries

// Builds the persisted tips state from per-tip done flags, per-tip impression counts and the remaining settings.
internal class TipsRepositoryImplObserveClosure3(private val ids: EnumEntries<TipId>) : suspend (List<Boolean>, List<Int>, TipsRepositoryImpl.Rest) -> TipsPersistedState {
    override suspend fun invoke(done: List<Boolean>, imps: List<Int>, rest: TipsRepositoryImpl.Rest): TipsPersistedState {
        // A list shorter than ids makes this lookup throw IndexOutOfBoundsException, while extra
        // items are ignored.
        val dismissed = ids.filterIndexed( { index,  _ ->  return@filterIndexed done[index] }).toSet()
        // Counts of zero or less are dropped, so imps [0, 3] gives a map holding only the second
        // id with 3.
        val impressions = ids.indices.filter( { it ->  return@filter imps[it] > 0 }).associate( { ids[it] to imps[it] })
        return TipsPersistedState(dismissed, impressions, rest.allSkipped, rest.replay, rest.sessionIndex, rest.lastTipSessionIndex, rest.migrated)
    }
}
