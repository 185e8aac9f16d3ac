package com.peldedex.zentetro.platform.permissions.service

import com.peldedex.zentetro.platform.permissions.model.Permission
import com.peldedex.zentetro.platform.permissions.model.PermissionState
import com.peldedex.zentetro.platform.permissions.util.getPermissionDelegate
import org.koin.core.component.KoinComponent

/**
 * Hands each call to the [com.peldedex.zentetro.platform.permissions.delegate.PermissionDelegate]
 * registered under the permission's name (see platformPermissionsModule).
 */
internal class PermissionsServiceImpl : PermissionsService, KoinComponent {
    override fun checkPermission(permission: Permission): PermissionState =
        getPermissionDelegate(permission).getPermissionState()

    override suspend fun providePermission(permission: Permission) {
        getPermissionDelegate(permission).providePermission()
    }

    override fun openSettingPage(permission: Permission) {
        getPermissionDelegate(permission).openSettingPage()
    }
}
