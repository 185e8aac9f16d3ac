/*
 * Pipes the account repository's session-status flow into a given collector, passing every status
 * through unfiltered.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.domain.repository.local.account.AccountRepository

import io.github.jan.supabase.auth.status.SessionStatus

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/** Forwards every session status from [AccountRepository] to the collector. */
internal class CommonModuleRepositoryModuleSignedInUserIdsClosure1x51x1(
    private val accountRepository: AccountRepository,
) : suspend (FlowCollector<SessionStatus>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<SessionStatus>) {
        // emitAll collects the whole upstream flow and suspends until it completes or is
        // cancelled.
        collector.emitAll(accountRepository.getSessionStatus())
    }
}
