/*
 * Tests the gallery picker. It covers launching a pick from the current activity and answering it
 * through the host's onActivityResult. It also covers copying the chosen content into
 * cache/galleryPicks, refusing picks with no activity or while one is pending, choosing the app
 * that gets the pick intent, and deleting old copies on initialize. HostGalleryProvider serves the
 * content URIs in the answers. add registers bytes under a name and MIME type, while uri alone
 * names content that can't be read. A pick needs onHostResume first so the module has a current
 * activity.
 */
package com.norralia

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import com.facebook.react.bridge.ReadableMap
import com.welnemex.tingtingnotes.call
import com.welnemex.tingtingnotes.hostContext
import com.welnemex.tingtingnotes.module
import host.HostGalleryProvider
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GalleryPickerModuleTest {

    private val context = hostContext()
    private val module = context.module<GalleryPickerModule>()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val gallery = Robolectric.setupContentProvider(HostGalleryProvider::class.java, HostGalleryProvider.AUTHORITY)
    private val picks = File(context.cacheDir, "galleryPicks")

    /** Installs an app whose activity answers GET_CONTENT for images and videos. */
    private fun install(packageName: String) {
        val component = ComponentName(packageName, "$packageName.PickActivity")
        shadowOf(context.packageManager).addActivityIfNotPresent(component)
        shadowOf(context.packageManager).addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            addDataType("image/*")
            addDataType("video/*")
        })
    }

    private fun pick(mediaType: String) = call { module.pickFromGallery(mediaType, it) }

    /**
     * 42929 is the request code the module waits on. The cancelled-pick test shows that an answer
     * with any other code is ignored.
     */
    private fun answer(resultCode: Int, uri: Uri?, requestCode: Int = 42929) =
        context.onActivityResult(activity, requestCode, resultCode, Intent().setData(uri))

    @Test
    fun pickCopiesTheChosenFileIntoTheCache() {
        install("com.miui.gallery")
        context.onHostResume(activity)
        val promise = pick("image")
        val launched = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.miui.gallery", launched.intent.component!!.packageName)
        assertEquals("image/*", launched.intent.type)

        answer(Activity.RESULT_OK, gallery.add("image/png", "photo.png", byteArrayOf(7, 8, 9, 10)))
        val picked = promise.await().value as ReadableMap
        // The returned uri is a file URI, so its path locates the copy on disk.
        val copy = File(Uri.parse(picked.getString("uri")).path!!)
        assertEquals(picks, copy.parentFile)
        // The copy keeps the display name after a prefix and an underscore, as in
        // "<prefix>_photo.png".
        assertTrue(copy.name.endsWith("_photo.png"))
        assertArrayEquals(byteArrayOf(7, 8, 9, 10), copy.readBytes())
        assertEquals("photo.png", picked.getString("name"))
        // The size is the byte count, 4, carried as a double in the map.
        assertEquals(4.0, picked.getDouble("size"), 0.0)
        assertEquals("image/png", picked.getString("mime"))
        assertTrue(picked.isNull("error"))
    }

    @Test
    fun initializeDeletesOnlyCopiesOlderThanAnHour() {
        picks.mkdirs()
        val stale = File(picks, "1_old.png").apply { writeText("old") }
        // The two files are 61 and 59 minutes old, one on each side of the one-hour cutoff.
        stale.setLastModified(System.currentTimeMillis() - 61 * 60 * 1000)
        val fresh = File(picks, "2_new.png").apply { writeText("new") }
        fresh.setLastModified(System.currentTimeMillis() - 59 * 60 * 1000)

        module.initialize()
        val deadline = System.currentTimeMillis() + 5000
        // The clean-up runs after initialize returns, so the test polls for up to 5 s before
        // asserting.
        while (stale.exists() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertFalse(stale.exists())
        assertTrue(fresh.exists())
    }

    @Test
    fun rejectsPicksWithoutAnActivityOrWhileOneIsPending() {
        assertEquals("no_activity", pick("image").code)
        context.onHostResume(activity)
        val first = pick("video")
        assertEquals("busy", pick("image").code)
        // The "busy" refusal leaves the first pick pending rather than settling it.
        assertFalse(first.settled)
    }

    @Test
    fun aimsThePickAtAKnownGalleryElseAHintedOneElseAChooser() {
        fun target(mime: String = "image/*") = GalleryPickerUtils.buildPickIntent(context, mime)

        // With only these two packages installed, neither gets the intent directly, and a chooser
        // wraps it with the requested type.
        install("com.android.documentsui")
        install("com.vendor.files.gallery")
        val chooser = target("video/*")
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("video/*", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)

        install("com.vendor.album")
        assertEquals("com.vendor.album", target().component!!.packageName)

        // Google Photos wins over com.vendor.album once both are installed.
        install("com.google.android.apps.photos")
        assertEquals("com.google.android.apps.photos", target().component!!.packageName)
    }

    @Test
    fun cancelledPickGivesNullAndOtherRequestsAreIgnored() {
        context.onHostResume(activity)
        val promise = pick("image")
        answer(Activity.RESULT_CANCELED, null, requestCode = 1)
        assertFalse(promise.settled)
        answer(Activity.RESULT_CANCELED, null)
        assertTrue(promise.await().settled)
        // A cancel resolves with null; it doesn't reject, so no error code is set.
        assertNull(promise.value)
        assertNull(promise.code)
    }

    @Test
    fun failedCopyGivesCopyFailed() {
        context.onHostResume(activity)
        val promise = pick("video")
        // The URI was never added to the provider, so the copy fails. The promise still resolves,
        // with a map holding error copy_failed and a null uri.
        answer(Activity.RESULT_OK, HostGalleryProvider.uri("video/mp4", "missing.mp4"))
        val result = promise.await().value as ReadableMap
        assertEquals("copy_failed", result.getString("error"))
        assertTrue(result.isNull("uri"))
    }

    @Test
    fun copiedNamesGetAnExtensionAndLoseUnsafeCharacters() {
        // A name without an extension gets one from the MIME type, so "scan" is stored as
        // "_scan.png".
        val scan = GalleryPickerUtils.copyToCache(context, gallery.add("image/png", "scan", byteArrayOf(1)))!!
        assertEquals("scan", scan.name)
        assertTrue(scan.uri!!.endsWith("_scan.png"))

        val clip = GalleryPickerUtils.copyToCache(context, gallery.add("video/mp4", "clip:1*?.MP4", byteArrayOf(2)))!!
        assertEquals("clip:1*?.MP4", clip.name)
        // ':', '*' and '?' each become '_', and the extension keeps its case: "clip:1*?.MP4" is
        // stored as "_clip_1__.MP4", while name keeps the original.
        assertTrue(clip.uri!!.endsWith("_clip_1__.MP4"))
    }
}
