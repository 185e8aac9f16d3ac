package com.peldedex.zentetro.testing

import java.lang.reflect.Proxy

/**
 * An implementation of the interface [T] whose calls [answer] takes (method name, arguments); a
 * suspend function's answer is its result. toString, hashCode and equals answer as an object's.
 */
inline fun <reified T : Any> fake(noinline answer: (String, Array<Any?>) -> Any? = { _, _ -> Unit }): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
        when (method.name) {
            "toString" -> T::class.java.simpleName
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args?.get(0)
            else -> answer(method.name, args ?: emptyArray())
        }
    } as T
