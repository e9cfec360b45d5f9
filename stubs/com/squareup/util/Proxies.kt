// Stand-in for the shared utility library's proxy helper (outside code, not available here).
package com.squareup.util

import java.lang.reflect.Proxy

/** An implementation of [T] whose every method throws [UnsupportedOperationException]. */
inline fun <reified T : Any> allMethodsThrowUnsupportedOperation(): T =
  Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
    throw UnsupportedOperationException("${T::class.java.name}.${method.name}")
  } as T
