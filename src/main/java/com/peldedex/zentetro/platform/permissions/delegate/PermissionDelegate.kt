package com.peldedex.zentetro.platform.permissions.delegate

import com.peldedex.zentetro.platform.permissions.model.PermissionState

/**
 * Permission delegate interface for platform-specific permission handling.
 */
interface PermissionDelegate {
    /**
     * Get the current permission state.
     */
    fun getPermissionState(): PermissionState

    /**
     * Request the permission.
     */
    suspend fun providePermission()

    /**
     * Open app settings page so user can manually grant permission.
     * Useful when permission is denied and user needs to enable it in settings.
     */
    fun openSettingPage()
}
