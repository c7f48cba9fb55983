/*
 * Drives the overlay module through a host context. It covers the permission check and the
 * Settings request, starting and stopping the overlay window, one- and two-line subtitles, and the
 * overlay's font size, close, restore and drag controls. Open windows are read from Robolectric's
 * window manager. Each test grants the overlay permission through ShadowSettings before startPiP
 * can succeed. Sizes are compared in pixels worked out from the reported density, so the
 * expectations hold at any density.
 */
package com.dalvitia

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.TextView
import com.welnemex.tingtingnotes.call
import com.welnemex.tingtingnotes.hostContext
import com.welnemex.tingtingnotes.module
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class DalviTiaModuleTest {

    private val context = hostContext()
    private val module = context.module<DalviTiaModule>()
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * A getter, so each read sees the windows added or removed since the last one.
     */
    private val windows get() = Shadow.extract<ShadowWindowManagerImpl>(windowManager).views
    private val density = context.resources.displayMetrics.density

    /** Grants the permission as a user would in Settings, then starts the overlay. */
    private fun startOverlay(): PipOverlayView {
        // Without this flag, startPiP rejects with NO_PERMISSION, as
        // answersCallsMadeWhileNothingShows shows.
        ShadowSettings.setCanDrawOverlays(true)
        assertEquals(true, call(module::startPiP).value)
        return windows.single() as PipOverlayView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id)
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun tellsAndRequestsTheOverlayPermission() {
        assertEquals(false, call(module::hasOverlayPermission).value)
        ShadowSettings.setCanDrawOverlays(true)
        assertEquals(true, call(module::hasOverlayPermission).value)

        assertEquals(true, call(module::requestOverlayPermission).value)
        val settings = shadowOf(context).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.action)
        assertEquals("package:com.welnemex.tingtingnotes", settings.dataString)
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // test checks that this bit is set.
        assertTrue(settings.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun showsSubtitlesInSingleAndBilingualMode() {
        val overlay = startOverlay()
        // The overlay opens 180 dp high. At density 2.0 that is 360 px, and toInt truncates any
        // fraction just as the module's own conversion is expected to.
        assertEquals((180 * density).toInt(), (overlay.layoutParams as WindowManager.LayoutParams).height)

        assertEquals(true, call { module.updateTexts("Hello", "", it) }.value)
        assertEquals("Hello", overlay.text(R.id.pip_upper_text).text.toString())
        // An empty translation hides both the divider and the lower line, so only the upper text
        // shows.
        assertFalse(overlay.shown(R.id.pip_divider) || overlay.shown(R.id.pip_lower_container))

        call { module.updateTexts("Hello again", "你好", it) }
        assertEquals("你好", overlay.text(R.id.pip_lower_text).text.toString())
        assertTrue(overlay.shown(R.id.pip_divider) && overlay.shown(R.id.pip_lower_container))

        call { module.updateTexts("Bye", "", it) }
        assertFalse(overlay.shown(R.id.pip_divider) || overlay.shown(R.id.pip_lower_container))

        // A second start keeps the one window.
        assertEquals(true, call(module::startPiP).value)
        assertSame(overlay, windows.single())

        assertEquals(true, call(module::stopPiP).value)
        assertTrue(windows.isEmpty())
    }

    @Test
    fun answersCallsMadeWhileNothingShows() {
        val refused = call(module::startPiP)
        assertEquals("NO_PERMISSION", refused.code)
        assertTrue(windows.isEmpty())

        // With no window, updateTexts resolves false, while stopPiP still resolves true.
        assertEquals(false, call { module.updateTexts("Hello", "", it) }.value)
        assertEquals(true, call(module::stopPiP).value)
    }

    @Test
    fun fontSizeButtonCyclesTextSizeAndWindowHeight() {
        val overlay = startOverlay()
        val scaledDensity = context.resources.displayMetrics.scaledDensity
        // The overlay starts at 14 sp and 180 dp. Each press steps to 16/200, then 18/220, then
        // wraps back to 14/180, with the window height following the text size.
        for ((sp, heightDp) in listOf(16 to 200, 18 to 220, 14 to 180)) {
            overlay.findViewById<View>(R.id.pip_btn_fontsize).performClick()
            // textSize is in pixels, so 16 sp at scaledDensity 1.5 expects 24 px on both lines.
            assertEquals(sp * scaledDensity, overlay.text(R.id.pip_upper_text).textSize)
            assertEquals(sp * scaledDensity, overlay.text(R.id.pip_lower_text).textSize)
            assertEquals((heightDp * density).toInt(), (overlay.layoutParams as WindowManager.LayoutParams).height)
        }
    }

    @Test
    fun closeRemovesTheWindowAndRestoreOpensTheAppFirst() {
        startOverlay().findViewById<View>(R.id.pip_btn_close).performClick()
        assertTrue(windows.isEmpty())

        val launcher = ComponentName(context, "com.welnemex.tingtingnotes.MainActivity")
        val packageManager = shadowOf(context.packageManager)
        packageManager.addActivityIfNotPresent(launcher)
        packageManager.addIntentFilterForActivity(
            launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
        )
        // Restore is checked only after a MAIN/LAUNCHER activity is registered under the app's
        // package, so the module has an entry to start.
        startOverlay().findViewById<View>(R.id.pip_btn_restore).performClick()
        val started = shadowOf(context).nextStartedActivity
        assertEquals(launcher, started.component)
        val flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK
        // The started flags are masked to these two bits, so any other flags the module adds don't
        // break the check.
        assertEquals(flags, started.flags and flags)
        assertTrue(windows.isEmpty())
    }

    @Test
    fun dragPastTheTouchSlopMovesTheWindow() {
        val overlay = startOverlay()
        val lp = overlay.layoutParams as WindowManager.LayoutParams
        val (startX, startY) = lp.x to lp.y
        // The slop is in pixels at this density, and the finger offsets below are measured against
        // it.
        val slop = ViewConfiguration.get(context).scaledTouchSlop
        // The finger lands on the subtitle text, which takes the touch until the drag starts.
        val downX = 100f
        val downY = 100 * density
        fun touch(action: Int, dx: Float, dy: Float) {
            val time = SystemClock.uptimeMillis()
            overlay.dispatchTouchEvent(MotionEvent.obtain(time, time, action, downX + dx, downY + dy, 0))
        }

        touch(MotionEvent.ACTION_DOWN, 0f, 0f)
        touch(MotionEvent.ACTION_MOVE, slop / 2f, 0f)
        // A move of slop - 1 px never crosses the slop, so the window must stay where it was.
        touch(MotionEvent.ACTION_MOVE, slop - 1f, 0f)
        touch(MotionEvent.ACTION_UP, slop - 1f, 0f)
        assertEquals(startX to startY, lp.x to lp.y)

        // Each drag adds the finger's travel to where the window stood when the finger came down.
        for ((dx, dy, x, y) in listOf(listOf(40, 30, 40, 30), listOf(-10, 5, 30, 35))) {
            touch(MotionEvent.ACTION_DOWN, 0f, 0f)
            touch(MotionEvent.ACTION_MOVE, slop + 1f, 0f)
            touch(MotionEvent.ACTION_MOVE, dx.toFloat(), dy.toFloat())
            touch(MotionEvent.ACTION_UP, dx.toFloat(), dy.toFloat())
            assertEquals(startX + x to startY + y, lp.x to lp.y)
        }
    }
}
