/*
 * Drives the transcript list through its view manager as the host would. A view with tag 7 and
 * font size 20 is created, placed in an activity 600 px high, and sent named commands with array
 * arguments. Rows are read back from the RecyclerView child. Follow-state changes are read from
 * the onStickChange events the host context records for tag 7. After each command the main looper
 * idles for two seconds, so layout and scroll work the view posted runs before the assertions.
 */
package com.ellarex

import android.app.Activity
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.welnemex.tingtingnotes.TingtingNotesPackage
import com.welnemex.tingtingnotes.hostContext
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TranscriptListViewTest {

    private val context = hostContext()
    /**
     * single() fails if the package ever returns another view manager.
     */
    private val manager = TingtingNotesPackage().createViewManagers(context).single() as TranscriptListViewManager
    private val view = manager.createView(
        7, ThemedReactContext(context, context, null, 1), ReactStylesDiffMap(JavaOnlyMap.of("fontSize", 20.0)), null, null
    )
    private val recycler = view.getChildAt(0) as RecyclerView

    init {
        Robolectric.buildActivity(Activity::class.java).setup().get()
            .setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600))
        idle()
    }

    private fun idle() = ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)

    private fun command(name: String, vararg args: Any?) {
        manager.receiveCommand(view, name, JavaOnlyArray.of(*args))
        idle()
    }

    /**
     * The !! fails for a position that is not laid out, so rows() is only used while every row
     * fits in the 600 px.
     */
    private fun row(position: Int) = recycler.findViewHolderForAdapterPosition(position)!!.itemView as LinearLayout
    private fun LinearLayout.line(i: Int) = getChildAt(i) as TextView

    /** Time, text and the translation (null when hidden) of each row on screen. */
    private fun rows(): List<List<String?>> = (0 until recycler.adapter!!.itemCount).map { position ->
        val row = row(position)
        listOf(row.line(0).text.toString(), row.line(1).text.toString(),
            row.line(2).text.toString().takeIf { row.line(2).visibility == View.VISIBLE })
    }

    private fun sp(size: Float) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.resources.displayMetrics)

    /**
     * Filtering on tag 7 keeps events that another view might send out of the sequence.
     */
    private fun stickEvents() = context.events.filter { it.name == "onStickChange" && it.viewTag == 7 }
        .map { it.data!!.getBoolean("atBottom") }

    @Test
    fun commandsShowTimeTextAndTranslation() {
        command("appendSegment", 0, "00:01", "hello", "你好")
        command("appendSegment", 1, "00:02", "world")
        // A null translation hides the third line, which rows() reports as null.
        command("updateLastSegment", 1, "00:02", "world!", null)
        command("updateSegmentAt", 0, 0, "00:01", "hello there", "你好啊")
        assertEquals(listOf(listOf("00:01", "hello there", "你好啊"), listOf("00:02", "world!", null)), rows())

        // setSegments replaces every row. The JSON index 5 still yields a single row at position
        // 0.
        command("setSegments", """[{"index":5,"time":"01:00","text":"again","translation":null}]""")
        assertEquals(listOf(listOf("01:00", "again", null)), rows())

        assertEquals(sp(20f), row(0).line(1).textSize)
        command("reset")
        assertEquals(0, recycler.adapter!!.itemCount)
    }

    @Test
    fun userDragStopsFollowingAndTheEndOrScrollToBottomResumesIt() {
        // The 40 rows are appended while the list follows, so the last one (39) is laid out.
        repeat(40) { command("appendSegment", it, "00:$it", "line $it", null) }
        assertNotNull(recycler.findViewHolderForAdapterPosition(39))

        /** Drags a finger by [dy] in steps: a positive dy pulls earlier lines into view. */
        fun drag(dy: Float) {
            // A downward drag starts near the top and an upward one near the bottom, so the steps
            // stay inside the 600 px view.
            var y = if (dy > 0) 50f else 550f
            fun touch(action: Int) {
                val time = SystemClock.uptimeMillis()
                recycler.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 50f, y, 0))
                // A 20 ms idle between events gives the RecyclerView a stream of moves spread over
                // time.
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            }
            touch(MotionEvent.ACTION_DOWN)
            repeat(5) { y += dy / 5; touch(MotionEvent.ACTION_MOVE) }
            touch(MotionEvent.ACTION_UP)
            idle()
        }
        drag(400f)
        assertEquals(listOf(false), stickEvents())
        // New lines no longer pull the list down.
        command("appendSegment", 40, "00:40", "line 40", null)
        assertNull(recycler.findViewHolderForAdapterPosition(40))

        // A 5000 px upward drag reaches the end, and reaching the end alone reports atBottom true.
        drag(-5000f)
        assertEquals(listOf(false, true), stickEvents())

        drag(400f)
        // Only the first scrollToBottom adds a true event. The second finds the list already
        // following and sends nothing.
        command("scrollToBottom")
        command("scrollToBottom")
        assertEquals(listOf(false, true, false, true), stickEvents())
        assertNotNull(recycler.findViewHolderForAdapterPosition(40))

        // A new list or a reset also resumes following, and JS is told.
        drag(400f)
        command("setSegments", (0..40).joinToString(",", "[", "]") { """{"index":$it,"time":"00:$it","text":"line $it","translation":null}""" })
        drag(400f)
        command("reset")
        // Each 400 px drag adds false, and setSegments and reset each add true, giving four
        // false/true pairs.
        assertEquals(listOf(false, true, false, true, false, true, false, true), stickEvents())
    }

    @Test
    fun editsOfMissingRowsAndBadJson() {
        // updateLastSegment on an empty list adds the row rather than dropping the call.
        command("updateLastSegment", 0, "00:01", "first", null)
        assertEquals(listOf(listOf("00:01", "first", null)), rows())

        command("updateSegmentAt", 1, 1, "00:02", "nowhere", null)
        assertEquals(listOf(listOf("00:01", "first", null)), rows())

        // Truncated JSON leaves the list empty, so the earlier row is gone too.
        command("setSegments", "[{\"index\":")
        assertEquals(0, recycler.adapter!!.itemCount)
    }

    @Test
    fun rowsTakeTheFontSizeAndDropAnEarlierTranslation() {
        command("setSegments", """[{"index":0,"time":"00:01","text":"hello","translation":"你好"}]""")
        // A property change alone reaches rows that are already bound once the looper idles.
        manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of("fontSize", 18.0)))
        idle()
        val row = row(0)
        // The time line stays at 12 sp, while the text and translation take the new 18 sp.
        assertEquals(listOf(sp(12f), sp(18f), sp(18f)), (0..2).map { row.line(it).textSize })

        // The row bound earlier with a translation is rebound with none, and its third line is
        // hidden again instead of keeping the old text.
        command("setSegments", """[{"index":0,"time":"00:02","text":"bye","translation":null}]""")
        assertEquals(listOf(listOf("00:02", "bye", null)), rows())
    }

    @Test
    fun commandsWithoutTheirArgumentsThrowAndUnknownOnesDoNothing() {
        // A null argument array throws NullPointerException rather than being ignored.
        assertThrows(NullPointerException::class.java) { manager.receiveCommand(view, "appendSegment", null) }
        command("appendSegment", 0, "00:01", "hello")
        command("removeEverything", 0)
        assertEquals(listOf(listOf("00:01", "hello", null)), rows())
    }
}
