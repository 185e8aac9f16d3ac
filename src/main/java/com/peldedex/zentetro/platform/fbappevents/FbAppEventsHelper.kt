/*
 * Holds one process-wide mutable anonymous id, null until something assigns it.
 */
package com.peldedex.zentetro.platform.fbappevents

object FbAppEventsHelper {
    var fbAnonymousId: String? = null
}
