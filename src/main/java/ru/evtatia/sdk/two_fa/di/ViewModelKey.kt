/*
 * Dagger map key annotation that lets annotated functions contribute map entries under a string
 * key.
 */
package ru.evtatia.sdk.two_fa.di

import dagger.MapKey

@MapKey
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
internal annotation class ViewModelKey(val key: String)
