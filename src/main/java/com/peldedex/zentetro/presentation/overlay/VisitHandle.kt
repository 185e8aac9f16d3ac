/*
 * Exposes a single leave call, whose effect is up to each implementer.
 */
package com.peldedex.zentetro.presentation.overlay

interface VisitHandle {
    fun leave()
}
