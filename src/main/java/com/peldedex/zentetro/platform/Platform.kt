/*
 * Describes the running platform by a display name and an AppPlatform value.
 */
package com.peldedex.zentetro.platform

import com.peldedex.zentetro.platform.model.AppPlatform

interface Platform {
    val name: String

    val os: AppPlatform
}
