/*
 * Gives JavaScript a promise-based gallery pick. pickFromGallery stores the caller's promise and
 * launches the intent built by GalleryPickerUtils, and onActivityResult later settles that
 * promise. pendingPromise is the shared state, guarded by synchronized(this), so only one pick can
 * be in progress at a time. resolvePending takes and clears the promise in one step, so each
 * promise is settled at most once. A picked URI is copied into the app cache on a worker thread
 * and returned as a map with uri, name, size, mime and error keys; a cancelled pick resolves to
 * null.
 */
package com.norralia

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap

/**
 * Native 模块：封装 Android 图片 / 视频选择（Intent.ACTION_GET_CONTENT）
 *
 * 用法（JS 侧，模块名 `GalleryPickerModule`）：
 *
 *     const { NativeModules } = require('react-native');
 *     const { GalleryPickerModule } = NativeModules;
 *     const file = await GalleryPickerModule.pickFromGallery('image');
 */
class GalleryPickerModule(private val reactContext: ReactApplicationContext)
    : ReactContextBaseJavaModule(reactContext), ActivityEventListener {

    companion object {
        private const val REQUEST_CODE = 42929
    }

    /**
     * Null means no pick is in progress. It is set only in pickFromGallery and cleared only
     * through resolvePending.
     */
    private var pendingPromise: Promise? = null

    init {
        // Every activity result reaches this listener, so onActivityResult ignores any request
        // code other than REQUEST_CODE.
        reactContext.addActivityEventListener(this)
    }

    override fun getName(): String = "GalleryPickerModule"

    override fun initialize() {
        super.initialize()
        // 后台清理过期缓存
        Thread {
            // Runs on a new thread so that startup does not wait on file I/O; cleanStaleCache logs
            // its own failures and does not rethrow them.
            GalleryPickerUtils.cleanStaleCache(reactApplicationContext)
        }.start()
    }

    @ReactMethod
    fun pickFromGallery(mediaType: String, promise: Promise) {
        val activity = currentActivity
        if (activity == null) {
            promise.reject("no_activity", "当前没有可用的 Activity")
            return
        }
        // The check and the assignment share one lock, so two calls at once cannot both pass the
        // null check; the second caller is rejected with busy.
        synchronized(this) {
            if (pendingPromise != null) {
                promise.reject("busy", "已有相册选择正在进行")
                return
            }
            pendingPromise = promise
        }
        // Any value other than exactly "image", including a typo, selects video.
        val mime = if (mediaType == "image") "image/*" else "video/*"
        try {
            val intent = GalleryPickerUtils.buildPickIntent(activity, mime)
            activity.startActivityForResult(intent, REQUEST_CODE)
        } catch (t: Throwable) {
            // Rejecting and clearing the stored promise here keeps a failed launch from leaving
            // every later call stuck on busy.
            resolvePending { it.reject("launch_failed", t) }
        }
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        val uri = data?.data
        // Both a cancelled picker and a result without a URI resolve to null rather than
        // rejecting.
        if (resultCode != Activity.RESULT_OK || uri == null) {
            resolvePending { it.resolve(null) }
            return
        }
        // 后台线程执行 copyToCache，避免拷贝阻塞 UI 线程
        val context = reactApplicationContext
        Thread {
            // A thrown exception and a null return from copyToCache both end as an error map with
            // code copy_failed, which resolves the promise instead of rejecting it.
            val picked = try {
                GalleryPickerUtils.copyToCache(context, uri)
            } catch (_: Throwable) {
                null
            }
            resolvePending { promise ->
                promise.resolve(if (picked?.uri != null) toMap(picked) else errorMap("copy_failed"))
            }
        }.start()
    }

    override fun onNewIntent(intent: Intent?) {}

    /**
     * Swaps the promise out under the lock and runs block outside the lock; if another path has
     * already taken it, block is skipped, so late or repeated results are ignored.
     */
    private fun resolvePending(block: (Promise) -> Unit) {
        val promise = synchronized(this) {
            val p = pendingPromise
            pendingPromise = null
            p
        }
        if (promise != null) block(promise)
    }

    private fun toMap(picked: PickedFile): WritableMap {
        val map = Arguments.createMap()
        if (picked.uri != null) map.putString("uri", picked.uri) else map.putNull("uri")
        if (picked.name != null) map.putString("name", picked.name) else map.putNull("name")
        // The Long size is sent through putDouble, so JavaScript receives a plain number.
        map.putDouble("size", picked.size.toDouble())
        if (picked.mime != null) map.putString("mime", picked.mime) else map.putNull("mime")
        map.putNull("error")
        return map
    }

    /**
     * Uses the same keys as toMap, so JavaScript reads one shape; only error is non-null.
     */
    private fun errorMap(code: String): WritableMap {
        val map = Arguments.createMap()
        map.putNull("uri")
        map.putNull("name")
        map.putDouble("size", 0.0)
        map.putNull("mime")
        map.putString("error", code)
        return map
    }
}
