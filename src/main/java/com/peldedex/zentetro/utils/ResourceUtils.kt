/*
 * Opens a classpath resource, returning null when it is absent; names starting with "/" resolve
 * from the classpath root.
 */
package com.peldedex.zentetro.utils

import java.io.InputStream

object ResourceUtils {
    fun getResourceAsStream(name: String): InputStream? {
        return javaClass.getResourceAsStream(name)
    }
}
