/*
 * Reports the desktop platform, named after the running Java version.
 */
package com.peldedex.zentetro.platform

import com.peldedex.zentetro.platform.model.AppPlatform

class JVMPlatform: Platform {
    /**
     * For example, java.version 17.0.2 gives "Java 17.0.2".
     */
    override val name: String = "Java ${System.getProperty("java.version")}"
    override val os: AppPlatform = AppPlatform.DESKTOP
}
