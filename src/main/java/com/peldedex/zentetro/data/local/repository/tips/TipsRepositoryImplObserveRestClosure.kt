/*
 * Packs five separate tip settings into one TipsRepositoryImpl.Rest, keeping parameter order, the
 * Rest value that TipsRepositoryImplObserveClosure3 reads.
 */
package com.peldedex.zentetro.data.local.repository.tips

internal class TipsRepositoryImplObserveRestClosure : suspend (Boolean, Boolean, Int, Int?, Boolean) -> TipsRepositoryImpl.Rest {
    override suspend fun invoke(skipped: Boolean, replay: Boolean, session: Int, lastTip: Int?, migrated: Boolean): TipsRepositoryImpl.Rest {
        return TipsRepositoryImpl.Rest(skipped, replay, session, lastTip, migrated)
    }
}
