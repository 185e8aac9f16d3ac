/*
 * Lazily resolves a RecordRepository through Koin each time it is invoked. If the injecting
 * component carries its own Koin scope, the lookup runs in that scope. Otherwise it falls back to
 * the root scope of the component's Koin instance. The qualifier and parameter supplier given at
 * construction are passed unchanged to whichever lookup runs.
 */
package com.peldedex.zentetro.platform.record

import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class AudioRecordingManagerSpecialInlinedInjectDefaultClosure(
    private val thisInject: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<RecordRepository> {
    /**
     * Nothing is cached here, so every call performs a fresh lookup.
     */
    override fun invoke(): RecordRepository {
        return if (thisInject is KoinScopeComponent) {
            (thisInject as KoinScopeComponent).scope.get(
                clazz = RecordRepository::class,
                qualifier = qualifier,
                parameters = parameters
            )
        } else {
            thisInject.getKoin().scopeRegistry.rootScope.get(
                clazz = RecordRepository::class,
                qualifier = qualifier,
                parameters = parameters
            )
        }
    }
}
