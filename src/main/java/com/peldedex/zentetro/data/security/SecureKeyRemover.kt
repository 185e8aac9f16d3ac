package com.peldedex.zentetro.data.security

/** Minimal interface to remove stored keys. */
interface SecureKeyRemover {
   /**
    * Deletes the entry stored under the given key.
    */
   suspend fun remove(key: String)
}
