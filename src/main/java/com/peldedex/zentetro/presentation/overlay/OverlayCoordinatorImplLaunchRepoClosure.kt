/*
 * Wraps a suspending repository call so that a failure is logged and swallowed instead of reaching
 * the scope that launched it.
 */
package com.peldedex.zentetro.presentation.overlay

import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/** Ошибка вызова репозитория → лог; отмена корутины пробрасывается. */
internal class OverlayCoordinatorImplLaunchRepoClosure(
    private val block: suspend () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Napier.e("OVERLAY tips repository call failed", e)
        }
    }
}
