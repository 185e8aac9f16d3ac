package com.peldedex.zentetro.data.local.repository.record

/**
 * Pluggable mutual-exclusion seam. Default [NONE] is a pass-through that just runs the block.
 */
interface LocalLock {
    suspend fun <T> withLock(label: String, block: () -> T): T

    companion object {
        val NONE: LocalLock = object : LocalLock {
            // Gives no exclusion at all; callers that need it must pass a real lock.
            override suspend fun <T> withLock(label: String, block: () -> T): T = block()
        }
    }
}
