/*
 * Reports the Lifecycle passed in as its lifecycle, while onResume, onPause and onDestroy move
 * only a private LifecycleRegistry that starts at CREATED. These calls do not change the exposed
 * lifecycle.
 */
package com.peldedex.zentetro.navigation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * 插入式 LifecycleOwner：对外暴露传入的 lifecycle，
 * 内部 registry 单独记录 onResume/onPause/onDestroy 对应的状态。
 */
open class AppScreenLifecycleOwner(
    override val lifecycle: Lifecycle
) : LifecycleOwner {

    private val registry = LifecycleRegistry(this)

    init {
        registry.currentState = Lifecycle.State.CREATED
    }

    fun onResume() {
        registry.currentState = Lifecycle.State.RESUMED
    }

    fun onPause() {
        registry.currentState = Lifecycle.State.STARTED
    }

    fun onDestroy() {
        registry.currentState = Lifecycle.State.DESTROYED
    }
}
