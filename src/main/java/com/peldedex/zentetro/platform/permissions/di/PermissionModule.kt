/*
 * Builds the Koin module for permissions by including the platform-specific module and binding one
 * service implementation.
 */
package com.peldedex.zentetro.platform.permissions.di

import com.peldedex.zentetro.platform.permissions.service.PermissionsService
import com.peldedex.zentetro.platform.permissions.service.PermissionsServiceImpl
import org.koin.dsl.module

/**
 * Koin beans permissions
 *
 */
val permissionsModule = module {
    includes(platformPermissionsModule())
    // single makes Koin create one PermissionsServiceImpl and reuse it for every request.
    single<PermissionsService> {
        PermissionsServiceImpl()
    }
}
