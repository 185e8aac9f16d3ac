/*
 * Pairs a Long and a String unchanged, first then second.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

internal class AskViewModelClosure11x2 : suspend (Long, String) -> Pair<Long, String> {
    override suspend fun invoke(p1: Long, p2: String): Pair<Long, String> = p1 to p2
}
