/*
 * Carries the following state to React Native as an onStickChange event whose payload is one
 * boolean, atBottom, sent by TranscriptListView each time following flips.
 */
package com.ellarex

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

internal class StickChangeEvent(
    surfaceId: Int,
    viewId: Int,
    private val atBottom: Boolean
) : Event<StickChangeEvent>(surfaceId, viewId) {

    override fun getEventName(): String = "onStickChange"

    override fun getEventData(): WritableMap = Arguments.createMap().apply {
        putBoolean("atBottom", atBottom)
    }
}
