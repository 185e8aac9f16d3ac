package com.peldedex.zentetro.data.security

/**
 * One-time purge for the stale OpenAI API key.
 * Steps:
 *  1) If already marked purged -> return.
 *  2) Otherwise attempt removal.
 *  3) Mark the persistent flag.
 */
class StaleOpenAiKeyPurger(
   private val remover: SecureKeyRemover,
   private val flag: PurgeFlag
) {
   suspend fun runOnce() {
      if (flag.isPurged()) return
      remover.remove("openai_api_key")
      // Set only after remove returns, so a throwing remove is retried next run.
      flag.markPurged()
   }
}
