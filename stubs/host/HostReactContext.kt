/*
 * Stand-in for the React Native host's context under Robolectric, for the example and the tests
 * alone. In the app, the host's UIManager delivers the events that views dispatch to JavaScript;
 * here each is delivered the same way and kept in [events], as JavaScript receives it. It also
 * gives Robolectric this machine's page size, which Os.sysconf would otherwise answer with -1.
 */
package host

import android.content.Context
import android.system.OsConstants
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.BatchEventDispatchedListener
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.EventDispatcher
import com.facebook.react.uimanager.events.EventDispatcherListener
import com.facebook.react.uimanager.events.EventDispatcherProvider
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.facebook.react.uimanager.events.RCTModernEventEmitter
import org.robolectric.shadows.ShadowOs

class HostReactContext(context: Context) : BridgeReactContext(context), EventDispatcherProvider {

    /** An event as JavaScript receives it. */
    data class JsEvent(val viewTag: Int, val name: String, val data: ReadableMap?)

    /** The events that reached JavaScript, oldest first. */
    val events = mutableListOf<JsEvent>()

    private val javaScript = object : RCTEventEmitter {
        override fun receiveEvent(targetTag: Int, eventName: String, event: WritableMap?) {
            events.add(JsEvent(targetTag, eventName, event))
        }
        override fun receiveTouches(eventName: String, touches: WritableArray, changedIndices: WritableArray) {}
    }

    init {
        ShadowOs.setSysconfValue(OsConstants._SC_PAGESIZE, procKb("/proc/self/smaps", "KernelPageSize:") * 1024)
    }

    // Views find the dispatcher through the provider when the host runs without the bridge.
    override fun isBridgeless(): Boolean = true

    override fun getEventDispatcher(): EventDispatcher = dispatcher

    private val dispatcher = object : EventDispatcher {
        override fun dispatchEvent(event: Event<*>) = event.dispatch(javaScript)
        override fun dispatchAllEvents() {}
        override fun addListener(listener: EventDispatcherListener) {}
        override fun removeListener(listener: EventDispatcherListener) {}
        override fun addBatchEventDispatchedListener(listener: BatchEventDispatchedListener) {}
        override fun removeBatchEventDispatchedListener(listener: BatchEventDispatchedListener) {}
        override fun registerEventEmitter(uiManagerType: Int, eventEmitter: RCTEventEmitter) {}
        override fun registerEventEmitter(uiManagerType: Int, eventEmitter: RCTModernEventEmitter) {}
        override fun unregisterEventEmitter(uiManagerType: Int) {}
        override fun onCatalystInstanceDestroyed() {}
    }
}
