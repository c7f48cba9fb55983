package com.welnemex.tingtingnotes

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import host.HostPromise
import host.HostReactContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

// The host's part in the tests: the app's package on a host context, and calls made as
// JavaScript makes them.

fun hostContext(): HostReactContext = HostReactContext(RuntimeEnvironment.getApplication())

inline fun <reified T : NativeModule> HostReactContext.module(): T =
    TingtingNotesPackage().createNativeModules(this).filterIsInstance<T>().single()

/** Calls a @ReactMethod with a promise, then lets the main looper run what the call posted. */
fun call(method: (Promise) -> Unit): HostPromise =
    HostPromise().also { method(it); ShadowLooper.idleMainLooper() }
