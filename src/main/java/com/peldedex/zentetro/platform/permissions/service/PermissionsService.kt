package com.peldedex.zentetro.platform.permissions.service

import com.peldedex.zentetro.platform.permissions.model.Permission
import com.peldedex.zentetro.platform.permissions.model.PermissionState

/**
 * Checks, requests and opens the settings page for a [Permission].
 */
interface PermissionsService {
    /** The current state of [permission]. */
    fun checkPermission(permission: Permission): PermissionState

    /** Asks the system for [permission]. */
    suspend fun providePermission(permission: Permission)

    /** Opens the system settings page where [permission] is granted by hand. */
    fun openSettingPage(permission: Permission)
}
