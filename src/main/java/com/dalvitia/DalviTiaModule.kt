package com.dalvitia

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * Native module that manages the floating WindowManager overlay for PiP subtitles.
 *
 * The overlay is a TYPE_APPLICATION_OVERLAY window that lets users see live subtitles
 * while using another app.  Overlay permission (SYSTEM_ALERT_WINDOW) must be granted
 * before calling startPiP; use requestOverlayPermission() to direct the user to
 * Settings if needed.
 *
 * On restore, bringAppToForeground() relaunches our app's launcher Activity.
 */
class DalviTiaModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    companion object {
        private const val TAG = "DalviTiaModule"
        const val MODULE_NAME = "DalviTiaModule"
    }

    override fun getName() = MODULE_NAME

    // Must be called on the main thread for WindowManager operations
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Non-null exactly while a window added by startPiP is showing. It is read and written only on
     * the main thread.
     */
    private var overlayView: PipOverlayView? = null

    // ── startPiP ──────────────────────────────────────────────────────────────
    /**
     * Create and display the floating overlay window.
     * Rejects with "NO_PERMISSION" if SYSTEM_ALERT_WINDOW has not been granted.
     * If the PiP is already running, resolves immediately without side-effects.
     */
    @ReactMethod
    fun startPiP(promise: Promise) {
        val ctx = reactApplicationContext
        // Checked on the calling thread, so a missing permission is rejected before anything is
        // posted.
        if (!Settings.canDrawOverlays(ctx)) {
            promise.reject("NO_PERMISSION", "Overlay permission not granted")
            return
        }

        mainHandler.post {
            try {
                // Already showing — nothing to do
                if (overlayView != null) {
                    promise.resolve(true)
                    return@post
                }

                val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val metrics = ctx.resources.displayMetrics
                val density = metrics.density

                // Window size and initial position (centred horizontally, a quarter down vertically)
                val pipWidthPx  = (320 * density).toInt()
                val pipHeightPx = (180 * density).toInt()
                // Centred horizontally, clamped at 0 when the window is wider than the screen. At
                // 1080 px width and 960 px window, x is 60.
                val initX = ((metrics.widthPixels - pipWidthPx) / 2).coerceAtLeast(0)
                val initY = (metrics.heightPixels / 4).coerceAtLeast(0)

                // TYPE_APPLICATION_OVERLAY is required from Android O on; older releases use
                // TYPE_PHONE.
                val layoutType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else
                    @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE

                // NOT_FOCUSABLE leaves keys and input to the app underneath. NOT_TOUCH_MODAL
                // passes touches outside the window through. LAYOUT_NO_LIMITS lets the window be
                // dragged partly off screen.
                val lp = WindowManager.LayoutParams(
                    pipWidthPx,
                    pipHeightPx,
                    layoutType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT
                ).apply {
                    // TOP|START makes x/y offsets from the top-left corner, which the drag code
                    // adds finger travel to.
                    gravity = Gravity.TOP or Gravity.START
                    x = initX
                    y = initY
                }

                val view = PipOverlayView(ctx).apply {
                    onCloseClick = {
                        stopInternal()
                    }
                    // The app is launched first, then the overlay is removed. Removal still
                    // happens if the launch fails, because bringAppToForeground catches its own
                    // errors.
                    onRestoreClick = {
                        bringAppToForeground()
                        stopInternal()
                    }
                }

                // If addView throws, overlayView stays null, so a later startPiP can try again.
                wm.addView(view, lp)
                view.attachToWindow(wm, lp)
                overlayView = view

                promise.resolve(true)
            } catch (e: Exception) {
                Log.e(TAG, "startPiP failed", e)
                promise.reject("START_FAILED", e.message, e)
            }
        }
    }

    // ── stopPiP ───────────────────────────────────────────────────────────────
    /**
     * Remove the floating overlay window.
     * Always resolves (safe to call when not running).
     */
    @ReactMethod
    fun stopPiP(promise: Promise) {
        // Always resolves true, even when no overlay was showing.
        mainHandler.post {
            stopInternal()
            promise.resolve(true)
        }
    }

    // ── updateTexts ───────────────────────────────────────────────────────────
    /**
     * Update the displayed subtitle text.
     * original      — the source-language line (upper strip).
     * translation   — the translated line (lower strip, may be empty in single mode).
     * Resolves false if the overlay is not running.
     */
    @ReactMethod
    fun updateTexts(original: String, translation: String, promise: Promise) {
        // Runs on the same handler as startPiP, so a call made after startPiP sees the view that
        // call creates.
        mainHandler.post {
            val view = overlayView
            if (view == null) {
                promise.resolve(false)
                return@post
            }
            view.updateTexts(original, translation)
            promise.resolve(true)
        }
    }

    // ── hasOverlayPermission ──────────────────────────────────────────────────
    /** Returns true if SYSTEM_ALERT_WINDOW has been granted. */
    @ReactMethod
    fun hasOverlayPermission(promise: Promise) {
        promise.resolve(Settings.canDrawOverlays(reactApplicationContext))
    }

    // ── requestOverlayPermission ──────────────────────────────────────────────
    /**
     * Opens the system Settings page where the user can grant SYSTEM_ALERT_WINDOW
     * to this app.  Resolves once Settings is opened; check hasOverlayPermission afterwards.
     */
    @ReactMethod
    fun requestOverlayPermission(promise: Promise) {
        try {
            val ctx = reactApplicationContext
            // The package: URI opens this app's entry directly. NEW_TASK is needed because the
            // start comes from an application context, not an Activity.
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:${ctx.packageName}")
            )
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
            promise.resolve(true)
        } catch (e: Exception) {
            Log.e(TAG, "requestOverlayPermission failed", e)
            promise.reject("OPEN_SETTINGS_FAILED", e.message, e)
        }
    }

    // ── addListener / removeListeners ─────────────────────────────────────────
    // Stubs for React Native's NativeEventEmitter compatibility.
    @ReactMethod fun addListener(eventName: String) {}
    /**
     * No-ops: this module never emits events.
     */
    @ReactMethod fun removeListeners(count: Int) {}

    // ── Internal helpers ──────────────────────────────────────────────────────
    /**
     * Remove the WindowManager view (must be called on the main thread).
     */
    private fun stopInternal() {
        val view = overlayView ?: return
        try {
            val wm = reactApplicationContext
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // Removes the window synchronously instead of waiting for a later pass.
            wm.removeViewImmediate(view)
        } catch (e: Exception) {
            Log.w(TAG, "removeView failed", e)
        } finally {
            // Cleared even if removal failed, so startPiP is never blocked by a stale reference.
            overlayView = null
        }
    }

    /**
     * Bring our app's main Activity to the foreground by relaunching the
     * launcher intent.
     */
    private fun bringAppToForeground() {
        try {
            val ctx = reactApplicationContext
            // Null when the package has no launcher Activity; the method then returns without
            // launching anything.
            val launchIntent = ctx.packageManager
                .getLaunchIntentForPackage(ctx.packageName) ?: return

            // FLAG_ACTIVITY_REORDER_TO_FRONT: move an existing Activity to the front
            // instead of re-creating it if it is already in the back stack.
            launchIntent.addFlags(
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or
                    Intent.FLAG_ACTIVITY_NEW_TASK
            )
            ctx.startActivity(launchIntent)
        } catch (e: Exception) {
            Log.w(TAG, "bringAppToForeground failed", e)
        }
    }
}
