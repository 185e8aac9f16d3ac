package com.peldedex.zentetro.platform.permissions.util

import com.peldedex.zentetro.platform.permissions.delegate.PermissionDelegate
import com.peldedex.zentetro.platform.permissions.model.Permission
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.mp.KoinPlatformTools

/**
 * Retrieves a [PermissionDelegate] instance for interacting with the specified [permission].
 *
 * The delegate is resolved through Koin, using the permission's name as qualifier.
 *
 * @param permission The [Permission] enum for which to get the delegate.
 */
@OptIn(KoinInternalApi::class)
fun KoinComponent.getPermissionDelegate(permission: Permission): PermissionDelegate {
    // The lazy delegate is read once on return, so resolution happens on every call and nothing is
    // cached between calls.
    val permissionDelegate by lazy(mode = KoinPlatformTools.defaultLazyMode()) {
        val qualifier: Qualifier = named(permission.name)

        // A scope component resolves from its own scope first; anything else falls back to the
        // root scope, where delegates are registered under the permission name.
        if (this is KoinScopeComponent) {
            this.scope.get<PermissionDelegate>(qualifier = qualifier)
        } else {
            // Root scope containing the previously registered permission delegates
            val rootScope: Scope = this.getKoin().scopeRegistry.rootScope

            // Throws if no delegate was registered under this qualifier.
            rootScope.get<PermissionDelegate>(qualifier = qualifier)
        }
    }

    return permissionDelegate
}
