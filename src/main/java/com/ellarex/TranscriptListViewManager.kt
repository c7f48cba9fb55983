/*
 * Exposes TranscriptListView to React Native, maps the fontSize prop, registers the onStickChange
 * direct event and routes string commands to view methods. Command arguments arrive as a
 * positional ReadableArray. Required entries are read with !!, while the trailing translation is
 * optional.
 */
package com.ellarex

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

class TranscriptListViewManager : SimpleViewManager<TranscriptListView>() {

    override fun getName(): String = "TranscriptListView"

    override fun createViewInstance(reactContext: ThemedReactContext): TranscriptListView {
        return TranscriptListView(reactContext)
    }

    /**
     * A default of 16 matches the adapter's initial size and is applied when the prop is unset.
     */
    @ReactProp(name = "fontSize", defaultFloat = 16f)
    fun setFontSize(view: TranscriptListView, sp: Float) {
        view.setFontSize(sp)
    }

    /**
     * Maps the native event name to the JS prop that receives it.
     */
    override fun getExportedCustomDirectEventTypeConstants(): Map<String, Any> {
        return mapOf(
            "onStickChange" to mapOf("registrationName" to "onStickChange")
        )
    }

    /**
     * Unknown command ids do nothing. Segment commands take index, time, text, then translation;
     * updateSegmentAt puts the row position first, shifting the rest by one.
     */
    override fun receiveCommand(view: TranscriptListView, commandId: String, args: ReadableArray?) {
        when (commandId) {
            "appendSegment" -> {
                val index = args!!.getInt(0)
                val time = args.getString(1)!!
                val text = args.getString(2)!!
                val translation = optString(args, 3)
                view.appendSegment(index, time, text, translation)
            }
            "updateLastSegment" -> {
                val index = args!!.getInt(0)
                val time = args.getString(1)!!
                val text = args.getString(2)!!
                val translation = optString(args, 3)
                view.updateLastSegment(index, time, text, translation)
            }
            "updateSegmentAt" -> {
                val pos = args!!.getInt(0)
                val index = args.getInt(1)
                val time = args.getString(2)!!
                val text = args.getString(3)!!
                val translation = optString(args, 4)
                view.updateSegmentAt(pos, index, time, text, translation)
            }
            "setSegments" -> {
                // Takes one JSON array string, parsed by the view.
                view.setSegmentsJson(args!!.getString(0)!!)
            }
            "reset" -> view.resetSegments()
            "scrollToBottom" -> view.scrollToBottomImperative()
        }
    }

    /**
     * Null for a short array or an explicit null; e.g. a three-entry appendSegment array gives no
     * translation.
     */
    private fun optString(args: ReadableArray, i: Int): String? =
        if (args.size() > i && !args.isNull(i)) args.getString(i) else null
}
