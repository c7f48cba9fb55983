/*
 * The example: plays the React Native host's part on Robolectric, as JavaScript and Android would,
 * and runs each job of the app's native side, printing every call with what came back. Each job
 * also makes one harmless mistake that its code checks for. Run it with
 *     mvn -q test -Dtest=Example
 */
package com.welnemex.tingtingnotes

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrarel.BelraRelModule
import com.dalvitia.DalviTiaModule
import com.dalvitia.PipOverlayView
import com.dalvitia.R
import com.ellarex.TranscriptListView
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.norralia.GalleryPickerModule
import com.welnemex.tingtingnotes.wxapi.WXEntryActivity
import com.welnemex.tingtingnotes.wxapi.WXPayEntryActivity
import com.zennelio.ZenneLioModule
import host.HostGalleryProvider
import host.HostPromise
import host.HostReactContext
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * Robolectric supplies the Android framework and a main looper on the JVM, so every module and
 * view runs here without a device.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    /**
     * The context is shared by every module and view made below. It takes the activity lifecycle
     * calls (onHostResume, onActivityResult) and keeps the events sent to JS in host.events.
     */
    private val host = HostReactContext(RuntimeEnvironment.getApplication())
    private val appPackage = TingtingNotesPackage()
    /**
     * Modules are made once. Each section finds its module with filterIsInstance().single(), which
     * throws if the package returns none or more than one of that type.
     */
    private val modules = appPackage.createNativeModules(host)
    /**
     * setup() takes the activity through create, start and resume, so it can start activities for
     * result and hold the transcript list later.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Runs queued main-looper work and moves the clock on by the given seconds. Results and
     * delayed updates the modules post only happen here.
     */
    private fun idle(seconds: Long = 1) = ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)
    private fun show(what: String, result: Any?) = println("  %-46s -> %s".format(what, result))
    /**
     * Acts like a JS call: it hands a fresh promise to the method, idles so any posted result
     * lands, prints it, and returns the promise so a later step can await it.
     */
    private fun js(what: String, method: (Promise) -> Unit): HostPromise =
        HostPromise().also { method(it); idle(); show(what, it) }
    /**
     * Both downTime and eventTime are the current uptime. idle(0) runs work posted by the touch
     * without moving the clock.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) = SystemClock.uptimeMillis().let {
        view.dispatchTouchEvent(MotionEvent.obtain(it, it, action, x, y, 0)); idle(0)
    }

    @Test
    fun run() {
        println("1. register everything")
        show("createNativeModules", modules.map { it.name })
        show("createViewManagers", appPackage.createViewManagers(host).map { it.name })

        println("2. OAID (no certificate is accepted here)")
        val oaid = modules.filterIsInstance<BelraRelModule>().single()
        // Two calls show a refusal each time; the module test checks the E_CERT code and message.
        repeat(2) { js("getOAID", oaid::getOAID) }

        println("3-4. memory and CPU")
        val figures = modules.filterIsInstance<ZenneLioModule>().single()
        js("getMemoryStats", figures::getMemoryStats)
        js("getMemoryUsage", figures::getMemoryUsage)
        js("getCpuUsage (first call)", figures::getCpuUsage)
        val start = System.nanoTime()
        // Spins for 300 ms of wall time (300_000_000 ns), and idle() then moves the looper clock
        // on by 1 s before the next sample.
        while (System.nanoTime() - start < 300_000_000) Unit
        idle()
        js("getCpuUsage (300 ms busy in 1 s)", figures::getCpuUsage)
        js("getCpuUsage (again at once)", figures::getCpuUsage)

        println("5-7. overlay permission, floating subtitles and their controls")
        val pip = modules.filterIsInstance<DalviTiaModule>().single()
        // Reads the views held by Robolectric's window manager and keeps only overlay windows, so
        // the count is how many overlays are open.
        fun overlays() = Shadow.extract<ShadowWindowManagerImpl>(host.getSystemService(Context.WINDOW_SERVICE))
            .views.filterIsInstance<PipOverlayView>()
        js("hasOverlayPermission", pip::hasOverlayPermission)
        // Without the permission, startPiP rejects with NO_PERMISSION, as the module test checks.
        js("startPiP (not granted yet)", pip::startPiP)
        js("requestOverlayPermission", pip::requestOverlayPermission)
        // nextStartedActivity takes the intent the module started on the context. Its action and
        // data show which settings page was asked for and for which package.
        show("  settings page opened", shadowOf(host).nextStartedActivity.run { "$action $data" })
        ShadowSettings.setCanDrawOverlays(true)
        js("hasOverlayPermission (granted in Settings)", pip::hasOverlayPermission)
        // No overlay is open yet, so this update resolves false and shows nothing.
        js("updateTexts (nothing shows yet)") { pip.updateTexts("Hello", "", it) }
        js("startPiP", pip::startPiP)
        // The second start keeps the one window; the module test checks it is the same view.
        js("startPiP (again)", pip::startPiP)
        val overlay = overlays().single()
        val lp = overlay.layoutParams as WindowManager.LayoutParams
        fun shown(id: Int) = overlay.findViewById<View>(id).visibility == View.VISIBLE
        fun text(id: Int) = overlay.findViewById<TextView>(id)
        // The three rounds give original only, then original with translation, then original only
        // again. The lower strip shows only while the translation is non-empty.
        for ((original, translation) in listOf("Good morning" to "", "Good morning" to "早上好", "See you" to "")) {
            js("updateTexts('$original', '$translation')") { pip.updateTexts(original, translation, it) }
            show("  windows, upper, lower strip shown", "${overlays().size}, '${text(R.id.pip_upper_text).text}', ${shown(R.id.pip_lower_container)}")
        }
        // The module test shows the presses step through 16, 18 and back to 14 sp, with heights of
        // 200, 220 and 180 dp.
        repeat(3) {
            overlay.findViewById<View>(R.id.pip_btn_fontsize).performClick()
            show("  font size button", "${text(R.id.pip_upper_text).textSize} px text, ${lp.height} px high")
        }
        val before = lp.x to lp.y
        // The drag starts on the font size button, which it does not click.
        touch(overlay, MotionEvent.ACTION_DOWN, 160f, 20f)
        // Moves of 30 px and then to an offset of (60, 40) from the down point. The module test
        // shows a drag begins only after the touch slop is crossed.
        touch(overlay, MotionEvent.ACTION_MOVE, 190f, 20f)
        touch(overlay, MotionEvent.ACTION_MOVE, 220f, 60f)
        touch(overlay, MotionEvent.ACTION_UP, 220f, 60f)
        show("  drag by (60, 40)", "$before to ${lp.x to lp.y}, ${text(R.id.pip_upper_text).textSize} px text")
        // Registers a MAIN/LAUNCHER activity under the host's package, so the restore button has
        // an app entry to start. Per the module test, it also removes the window.
        val launcher = ComponentName(host, "${host.packageName}.MainActivity")
        shadowOf(host.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(host.packageManager).addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        overlay.findViewById<View>(R.id.pip_btn_restore).performClick()
        show("  restore button", "opened ${shadowOf(host).nextStartedActivity.component?.shortClassName}, windows ${overlays().size}")
        // Restore removed the window, so the overlay is started again before close is pressed.
        js("startPiP", pip::startPiP)
        overlays().single().findViewById<View>(R.id.pip_btn_close).performClick()
        show("  close button", "windows ${overlays().size}")
        // With no window left, stopPiP still resolves true.
        js("stopPiP (nothing shows)", pip::stopPiP)

        println("8-9. gallery pick and stale cache clean-up")
        val gallery = modules.filterIsInstance<GalleryPickerModule>().single()
        // Registers the provider under its authority, so content URIs from provider.add can be
        // read through the ContentResolver.
        val provider = Robolectric.setupContentProvider(HostGalleryProvider::class.java, HostGalleryProvider.AUTHORITY)
        // Before onHostResume there is no current activity, and the pick is refused with
        // "no_activity".
        js("pickFromGallery('image') (no activity yet)") { gallery.pickFromGallery("image", it) }
        host.onHostResume(activity)
        // An app answering GET_CONTENT for images only. A known gallery package gets the intent as
        // its component; otherwise a chooser wraps it.
        val gallery3d = ComponentName("com.android.gallery3d", "com.android.gallery3d.Pick")
        shadowOf(host.packageManager).addActivityIfNotPresent(gallery3d)
        shadowOf(host.packageManager).addIntentFilterForActivity(gallery3d, IntentFilter(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE); addDataType("image/*")
        })
        // Three rounds: a real image, a cancel, and a video URI whose content was never added, so
        // its copy fails.
        for ((mediaType, answer) in listOf("image" to provider.add("image/jpeg", "IMG_0001", "bytes of IMG_0001".toByteArray()), "video" to null,
                "video" to HostGalleryProvider.uri("video/mp4", "deleted.mp4"))) {
            val pick = js("pickFromGallery('$mediaType')") { gallery.pickFromGallery(mediaType, it) }
            // In the first and third rounds, a second pick made while one is pending is refused
            // with "busy".
            if (answer != null) js("pickFromGallery('image') (one is pending)") { gallery.pickFromGallery("image", it) }
            val sent = shadowOf(activity).nextStartedActivityForResult.intent
            // A direct launch prints the gallery package. A chooser prints its action and the MIME
            // type of the intent it wraps.
            show("  launched", sent.component?.packageName ?: "${sent.action} ${sent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.type}")
            // The request code must be 42929 for the module to answer. A null answer becomes
            // RESULT_CANCELED with no data.
            host.onActivityResult(activity, 42929, if (answer == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, Intent().setData(answer))
            show("  gallery answered ${answer ?: "cancel"}", pick.await())
        }
        val picks = File(host.cacheDir, "galleryPicks")
        // The file is two hours old, past the one-hour cutoff, so initialize should delete it. The
        // copies made just above are new and stay.
        File(picks, "0_two_hours_old.jpg").apply { writeText("old") }.setLastModified(System.currentTimeMillis() - 7_200_000)
        show("cache/galleryPicks holds", picks.list()!!.sorted())
        gallery.initialize()
        // The clean-up runs after initialize returns, so the listing waits half a second.
        Thread.sleep(500)
        show("initialize, then cache/galleryPicks holds", picks.list()!!.sorted())

        println("10-11. transcript list and its follow state")
        @Suppress("UNCHECKED_CAST")
        val manager = appPackage.createViewManagers(host).single() as ViewManager<TranscriptListView, *>
        // View tag 11 with a fontSize prop of 18, in a themed context wrapping the host.
        val list = manager.createView(11, ThemedReactContext(host, host, null, 1), ReactStylesDiffMap(JavaOnlyMap.of("fontSize", 18.0)), null, null)
        // The fixed 600 px height is smaller than 30 rows, so the list can be dragged away from
        // its end.
        activity.setContentView(list, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600))
        val recycler = list.getChildAt(0) as RecyclerView
        fun command(name: String, vararg args: Any?) { manager.receiveCommand(list, name, JavaOnlyArray.of(*args)); idle() }
        // For each row on screen, joins the visible lines among its first three children, so a
        // hidden translation is left out.
        fun rows() = (0 until recycler.childCount).map { i ->
            (recycler.getChildAt(i) as LinearLayout).let { row -> (0..2).filter { row.getChildAt(it).visibility == View.VISIBLE }
                .joinToString(" | ") { (row.getChildAt(it) as TextView).text } }
        }
        command("appendSegment", 0, "00:00:01", "Welcome to the meeting", "欢迎参加会议")
        command("appendSegment", 1, "00:00:04", "Let us begin")
        command("updateLastSegment", 1, "00:00:04", "Let us begin with the agenda", "我们从议程开始")
        // No row exists at 7, so this update changes nothing.
        command("updateSegmentAt", 7, 7, "00:00:09", "No such row", null)
        show("rows (updateSegmentAt 7 has no row)", rows())
        // setSegments takes one JSON array string; here it holds 30 entries with null
        // translations.
        command("setSegments", (0 until 30).joinToString(",", "[", "]") { """{"index":$it,"time":"00:01:$it","text":"Line $it","translation":null}""" })
        // Dragging down 400 px from y = 50 pulls earlier lines into view. The list test shows this
        // stops following and sends atBottom false.
        touch(recycler, MotionEvent.ACTION_DOWN, 50f, 50f)
        for (y in listOf(150f, 250f, 350f, 450f)) touch(recycler, MotionEvent.ACTION_MOVE, 50f, y)
        touch(recycler, MotionEvent.ACTION_UP, 50f, 450f)
        idle()
        // Only the first call resumes following and sends true; the second sends nothing.
        repeat(2) { command("scrollToBottom") }
        // host.events holds every event sent to JS, which here are only the list's follow-state
        // changes.
        show("onStickChange (drag up, scrollToBottom twice)", host.events.map { it.data })
        command("reset")
        show("reset, then rows", rows())

        println("12. WeChat redirect")
        for (entry in listOf(WXEntryActivity::class.java, WXPayEntryActivity::class.java)) {
            // Each entry activity is launched with a VIEW intent carrying this URI, as an outside
            // app would launch it.
            val launch = Intent(Intent.ACTION_VIEW, Uri.parse("wx-callback://pay?errCode=0"))
            val shown = Robolectric.buildActivity(entry, launch).setup().get()
            // The last broadcast on the application is the one sent while the entry activity
            // started. Its action, package and wrapped "intent" extra are printed with whether the
            // activity is finishing.
            val sent = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()
            show(entry.simpleName, "${sent.action} to ${sent.`package`}, intent ${sent.getParcelableExtra<Intent>("intent")?.data}, finishing ${shown.isFinishing}")
        }
    }
}
