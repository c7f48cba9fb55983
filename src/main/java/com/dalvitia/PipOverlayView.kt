package com.dalvitia

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import kotlin.math.hypot

/**
 * Floating-window content: a vertical stack of optional "upper strip" (original)
 * + "divider" + "lower strip" (translation).
 *
 * Single-subtitle mode: only the upper strip is visible.
 * Bilingual mode: both strips visible, divider between them.
 *
 * Touch handling:
 *   - ACTION_DOWN sets the drag reference point.
 *   - ACTION_MOVE updates the WindowManager.LayoutParams x/y.
 *   - onInterceptTouchEvent ensures drag works regardless of clickable children.
 *
 * Font-size toggle: the font-size button cycles through 3 sizes (14 / 16 / 18 sp)
 * and adjusts the overlay height to match (180 / 200 / 220 dp).
 */
class PipOverlayView(context: Context) : LinearLayout(context) {

    // ── Views ─────────────────────────────────────────────────────────────────
    private val upperContainer: ScrollView
    private val upperText: TextView
    private val lowerContainer: ScrollView
    private val lowerText: TextView
    private val divider: View
    private val btnClose: ImageView
    private val btnFontSize: TextView
    private val btnRestore: ImageView

    // ── Font-size state ───────────────────────────────────────────────────────
    // Indices into these arrays together form a "size level".
    private val fontSizeLevels = floatArrayOf(14f, 16f, 18f)
    /**
     * Must have the same length as fontSizeLevels, since one index reads both arrays. Level 0 (180
     * dp) matches the height the window is created with.
     */
    private val heightDpLevels = intArrayOf(180,    200,   220)
    private var fontSizeIndex  = 0

    // ── Mode ──────────────────────────────────────────────────────────────────
    private var isDualMode = false

    // ── Drag state ────────────────────────────────────────────────────────────
    private var initRawX    = 0f
    private var initRawY    = 0f
    /**
     * Window position at ACTION_DOWN. Each move adds the total finger travel to this value, so
     * moves do not pile up.
     */
    private var initLpX     = 0
    private var initLpY     = 0
    private var isDragging  = false
    /**
     * Movement under this many pixels still counts as a tap and is left to the children.
     */
    private val touchSlop   = ViewConfiguration.get(context).scaledTouchSlop

    // ── Window reference ──────────────────────────────────────────────────────
    private var windowManager: WindowManager? = null
    private var winLayoutParams: WindowManager.LayoutParams? = null

    // ── Callbacks ─────────────────────────────────────────────────────────────
    /** Called when the user taps the close button. */
    var onCloseClick: (() -> Unit)? = null

    /** Called when the user taps the restore button. */
    var onRestoreClick: (() -> Unit)? = null

    // ── Init ──────────────────────────────────────────────────────────────────
    init {
        // attachToRoot is true, so the layout's children become children of this view. The
        // findViewById calls below rely on that.
        LayoutInflater.from(context).inflate(R.layout.pip_overlay, this, true)
        orientation = VERTICAL

        upperContainer = findViewById(R.id.pip_upper_container)
        upperText      = findViewById(R.id.pip_upper_text)
        lowerContainer = findViewById(R.id.pip_lower_container)
        lowerText      = findViewById(R.id.pip_lower_text)
        divider        = findViewById(R.id.pip_divider)
        btnClose       = findViewById(R.id.pip_btn_close)
        btnFontSize    = findViewById(R.id.pip_btn_fontsize)
        btnRestore     = findViewById(R.id.pip_btn_restore)

        // Close button
        btnClose.setOnClickListener { onCloseClick?.invoke() }

        // Restore button
        btnRestore.setOnClickListener { onRestoreClick?.invoke() }

        // Font-size toggle button — cycle through 3 sizes and resize window
        btnFontSize.setOnClickListener { cycleFontSize() }
    }

    // ── Window attachment ─────────────────────────────────────────────────────
    fun attachToWindow(wm: WindowManager, lp: WindowManager.LayoutParams) {
        windowManager    = wm
        winLayoutParams  = lp
    }

    // ── Text update (called from DalviTiaModule.updateTexts) ──────────
    fun updateTexts(original: String, translation: String) {
        upperText.text = original
        lowerText.text = translation

        // An empty translation means single mode. Visibility changes only when the mode actually
        // flips.
        val isDual = translation.isNotEmpty()
        if (isDual != isDualMode) {
            isDualMode = isDual
            if (isDual) applyDualMode() else applySingleMode()
        }

        scrollToBottom(upperContainer)
        if (isDual) scrollToBottom(lowerContainer)
    }

    // ── Mode layout adjustments ───────────────────────────────────────────────
    private fun applyDualMode() {
        divider.visibility        = VISIBLE
        lowerContainer.visibility = VISIBLE
    }

    private fun applySingleMode() {
        divider.visibility        = GONE
        lowerContainer.visibility = GONE
    }

    // ── Scrolling ─────────────────────────────────────────────────────────────
    private fun scrollToBottom(sv: ScrollView) {
        // Posted so the scroll runs after the new text has been laid out. Otherwise the scroll
        // range would still match the old text.
        sv.post { sv.fullScroll(View.FOCUS_DOWN) }
    }

    // ── Font-size toggle ──────────────────────────────────────────────────────
    /**
     * Cycles through the 3 font-size levels (14 → 16 → 18 → 14 …).
     * Updates both TextViews' textSize and adjusts the WindowManager height
     * so the overlay stays proportional to the text.
     */
    private fun cycleFontSize() {
        // Wraps from the last level back to 0: index 2 gives (2 + 1) % 3 = 0, so 14 sp.
        fontSizeIndex = (fontSizeIndex + 1) % fontSizeLevels.size
        val newSizeSp  = fontSizeLevels[fontSizeIndex]

        // Update text sizes
        upperText.textSize = newSizeSp
        lowerText.textSize = newSizeSp

        // Resize the window height to match the new text size
        val lp = winLayoutParams ?: return
        val wm = windowManager   ?: return
        // For example, 200 dp at density 2.75 gives 550 px.
        val newHeightPx = (heightDpLevels[fontSizeIndex] * resources.displayMetrics.density).toInt()
        lp.height = newHeightPx
        try {
            // Can throw if the view is no longer in the window manager. The text size change is
            // kept anyway.
            wm.updateViewLayout(this, lp)
        } catch (_: Exception) {
            // Ignore layout update failures
        }
    }

    // ── Touch / drag ──────────────────────────────────────────────────────────
    /** Intercept touch-move events so we can drag even over child views. */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                initRawX    = ev.rawX
                initRawY    = ev.rawY
                // Falls back to 0 when no window is attached.
                initLpX     = winLayoutParams?.x ?: 0
                initLpY     = winLayoutParams?.y ?: 0
                isDragging  = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.rawX - initRawX
                val dy = ev.rawY - initRawY
                // Only the first move past the slop steals the gesture. After that, the rest of
                // the gesture goes to onTouchEvent.
                if (!isDragging && hypot(dx.toDouble(), dy.toDouble()).toFloat() > touchSlop) {
                    isDragging = true
                    // Returning true sends ACTION_CANCEL to the child that held the touch, so a
                    // drag never ends in a click.
                    return true   // steal the gesture
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // When no drag is in progress, default handling applies.
        if (!isDragging) return super.onTouchEvent(ev)

        // The event is still consumed when there is no window, so the drag does not fall through
        // to children.
        val lp = winLayoutParams ?: return true
        val wm = windowManager   ?: return true

        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // x/y are offsets from the window origin. Finger travel is rounded toward zero and
                // added to the start position.
                lp.x = initLpX + (ev.rawX - initRawX).toInt()
                lp.y = initLpY + (ev.rawY - initRawY).toInt()
                try { wm.updateViewLayout(this, lp) } catch (_: Exception) {}
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // Cleared so the next gesture starts with normal dispatch to the children.
                isDragging = false
            }
        }
        return true
    }
}
