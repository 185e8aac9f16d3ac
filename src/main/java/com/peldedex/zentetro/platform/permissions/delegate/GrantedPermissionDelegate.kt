package com.peldedex.zentetro.platform.permissions.delegate

import com.peldedex.zentetro.platform.permissions.model.PermissionState

/**
 * Simple permission delegate that always returns GRANTED.
 */
class GrantedPermissionDelegate : PermissionDelegate {
    /**
     * Used where the platform has no permission gate, so callers can treat every permission the
     * same way.
     */
    override fun getPermissionState(): PermissionState {
        return PermissionState.GRANTED
    }

    override suspend fun providePermission() {
        // No action needed - always granted
    }

    override fun openSettingPage() {
        // No-op - no settings to open
    }
}
