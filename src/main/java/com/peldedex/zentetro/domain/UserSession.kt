package com.peldedex.zentetro.domain

object UserSession {
    /**
     * Volatile makes a write from one thread visible to readers on others without locking.
     */
    @Volatile
    var userId: String? = null

    /**
     * Whether a sign-out has been requested.
     */
    @Volatile
    var signOutRequested: Boolean = false
}
