/*
 * Builds one instance lazily from the first argument passed and caches it; later calls return that
 * instance and ignore their argument.
 */
package com.peldedex.zentetro.utils

open class SingletonHolder<T, A>(private var creator: ((A) -> T)?) {
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        // The volatile read skips the lock once the instance is set; the second check inside the
        // lock stops two threads from both creating one.
        val checkInstance = instance
        if (checkInstance != null) return checkInstance

        return synchronized(this) {
            val checkInstanceAgain = instance
            if (checkInstanceAgain != null) {
                checkInstanceAgain
            } else {
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}
