// Stand-in for the shared Dagger scope annotations (outside code, not available here).
package com.squareup.dagger

import javax.inject.Scope
import kotlin.reflect.KClass

@Scope
annotation class SingleIn(val scope: KClass<*>)

abstract class AppScope private constructor()
