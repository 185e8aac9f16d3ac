/*
 * Adapts SecureKeyStorage to SecureKeyRemover by forwarding each remove call unchanged to the
 * wrapped storage.
 */
package com.peldedex.zentetro.data.security

import com.peldedex.zentetro.platform.security.SecureKeyStorage

class SecureKeyStorageRemover(
   private val storage: SecureKeyStorage
) : SecureKeyRemover {
   override suspend fun remove(key: String) {
      storage.remove(key)
   }
}
