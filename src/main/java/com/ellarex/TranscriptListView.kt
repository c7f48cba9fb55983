/*
 * Hosts a RecyclerView of transcript segments and keeps it pinned to the newest row while
 * following. Commands change segments through TranscriptAdapter. When following, they then post a
 * scroll to the last row, so it runs after the adapter change. A scroll listener turns following
 * off when a drag leaves the bottom and back on when the list reaches it. Each flip is sent to
 * React Native as a StickChangeEvent.
 */
package com.ellarex

import android.content.Context
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.UIManagerHelper

import org.json.JSONArray

/**
 * ViewGroup que hospeda o RecyclerView da transcrição.
 *
 * Dependência: androidx.recyclerview:recyclerview.
 */
class TranscriptListView(context: Context) : FrameLayout(context) {

    companion object {
        /**
         * Smooth-scroll speeds in milliseconds per pixel, larger is slower; at 1.6 a 500px scroll
         * takes about 800ms.
         */
        const val NEW_LINE_MS_PER_PX = 1.6f
        const val REFINE_MS_PER_PX = 1.6f
    }

    /**
     * True from a drag start until the next idle state; lets onScrolled tell user drags from
     * programmatic scrolls.
     */
    private var userScrolling: Boolean = false
    private val adapter = TranscriptAdapter()
    /**
     * stackFromEnd is off, so a short list fills from the top; the end is kept in view by explicit
     * scrolls instead.
     */
    private val layoutManager = LinearLayoutManager(context).apply { stackFromEnd = false }
    private val recycler: RecyclerView
    /**
     * Whether changes should pull the list to the last row; starts true and changes only through
     * setFollowing.
     */
    private var following: Boolean = true

    // Liga/desliga o modo seguindo conforme o usuário arrasta a lista.
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // Settling is not handled, so after a fling userScrolling stays true until the scroll goes
        // idle.
        override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
            when (newState) {
                RecyclerView.SCROLL_STATE_DRAGGING -> userScrolling = true
                RecyclerView.SCROLL_STATE_IDLE -> {
                    userScrolling = false
                    // Only turns following on here; turning it off happens in onScrolled during a
                    // drag.
                    if (isAtBottom()) setFollowing(true)
                }
            }
        }

        override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
            // During a drag following tracks the bottom both ways; otherwise it can only be turned
            // on, so smooth scrolls and layout shifts never drop it.
            val atBottom = isAtBottom()
            if (userScrolling) setFollowing(atBottom)
            else if (atBottom) setFollowing(true)
        }
    }

    /**
     * An empty list counts as at the bottom; otherwise the last row need only be partly visible,
     * e.g. with 10 rows a last visible position of 9 is enough.
     */
    private fun isAtBottom(): Boolean {
        val total = adapter.count()
        if (total == 0) return true
        return layoutManager.findLastVisibleItemPosition() >= total - 1
    }

    private fun setFollowing(value: Boolean) {
        // Skipping equal values sends one event per real change.
        if (following == value) return
        following = value
        emitStickChange(value)
    }

    /** Adiciona um segmento e, se seguindo, rola suavemente até o fim. */
    fun appendSegment(index: Int, time: String, text: String, translation: String?) {
        adapter.append(SegItem(index, time, text, translation))
        // Posted so the scroll starts after the RecyclerView has handled the insert.
        if (following) {
            recycler.post {
                smoothFollowToBottom(NEW_LINE_MS_PER_PX)
            }
        }
    }

    /**
     * Rolagem suave até o último item; msPerPx é a velocidade em milissegundos por pixel
     * e o item alvo fica alinhado à borda inferior.
     */
    private fun smoothFollowToBottom(msPerPx: Float) {
        val last = adapter.count() - 1
        if (last < 0) return
        // A new scroller each call; startSmoothScroll stops any smooth scroll in progress, so
        // rapid appends retarget to the newest row.
        val scroller = object : LinearSmoothScroller(context) {
            override fun calculateSpeedPerPixel(dm: DisplayMetrics): Float = msPerPx

            override fun getVerticalSnapPreference(): Int = SNAP_TO_END
        }
        scroller.targetPosition = last
        layoutManager.startSmoothScroll(scroller)
    }

    /** Edição do último segmento. */
    fun updateLastSegment(index: Int, time: String, text: String, translation: String?) {
        // On an empty list the adapter appends this item instead.
        adapter.updateLast(SegItem(index, time, text, translation))
        if (following) {
            recycler.post {
                smoothFollowToBottom(REFINE_MS_PER_PX)
            }
        }
    }

    /** Edição in-place do segmento na posição pos. */
    fun updateSegmentAt(pos: Int, index: Int, time: String, text: String, translation: String?) {
        // pos is the adapter position and index only goes into the stored item; an out-of-range
        // pos changes nothing but still triggers the scroll.
        adapter.replaceAt(pos, SegItem(index, time, text, translation))
        if (following) {
            recycler.post {
                smoothFollowToBottom(REFINE_MS_PER_PX)
            }
        }
    }

    /** Substitui todos os segmentos e ancora no fim. */
    fun setSegmentsJson(json: String) {
        val list = mutableListOf<SegItem>()
        // A malformed payload or missing field stops parsing, but objects read before the failure
        // stay in the list.
        try {
            val arr = JSONArray(json)
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                list.add(
                    SegItem(
                        index = o.getInt("index"),
                        time = o.getString("time"),
                        text = o.getString("text"),
                        translation = if (o.isNull("translation")) null else o.getString("translation")
                    )
                )
            }
        } catch (_: Throwable) {
            // ignora payload inválido
        }
        adapter.setAll(list)
        // Replacing the list always returns to following, emitting an event if it was off.
        setFollowing(true)
        if (list.isNotEmpty()) {
            recycler.post {
                // Jumps without animation, posted so the full refresh is applied first.
                recycler.scrollToPosition(adapter.count() - 1)
            }
        }
    }

    /**
     * Clearing also restores following, so the next appended segment scrolls into view.
     */
    fun resetSegments() {
        adapter.clear()
        setFollowing(true)
    }

    fun scrollToBottomImperative() {
        setFollowing(true)
        if (adapter.count() > 0) {
            // Instant jump; userScrolling is false, so the resulting onScrolled can only keep
            // following on.
            recycler.scrollToPosition(adapter.count() - 1)
        }
    }

    fun setFontSize(sp: Float) {
        adapter.fontSize = sp
        // A full rebind is needed because fontSize is read only in onBindViewHolder.
        adapter.notifyDataSetChanged()
    }

    private fun emitStickChange(atBottom: Boolean) {
        // No event is sent outside a React context or when no dispatcher exists for this view's
        // id.
        val rc = context as? ReactContext ?: return
        val dispatcher = UIManagerHelper.getEventDispatcherForReactTag(rc, id) ?: return
        val surfaceId = UIManagerHelper.getSurfaceId(this)
        dispatcher.dispatchEvent(StickChangeEvent(surfaceId, id, atBottom))
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Ao voltar a ficar visível seguindo a cauda, ancora no último item.
        if (visibility == VISIBLE && following && adapter.count() > 0) {
            recycler.post {
                recycler.scrollToPosition(adapter.count() - 1)
            }
        }
    }

    /**
     * Also posts a pass that re-measures and re-lays out this view at its current bounds, so
     * RecyclerView changes get applied.
     */
    override fun requestLayout() {
        super.requestLayout()
        post(measureAndLayout)
    }

    init {
        // this@ is needed because inside apply the plain names resolve to the RecyclerView's own
        // properties.
        recycler = RecyclerView(context).apply {
            layoutManager = this@TranscriptListView.layoutManager
            adapter = this@TranscriptListView.adapter
            // Sem animação de ITEM mexendo com o layout.
            itemAnimator = null
            // Sem fixedSize para poder crescer de altura.
            setHasFixedSize(false)
        }
        addView(recycler, LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
        recycler.addOnScrollListener(scrollListener)
    }

    /**
     * Exact specs at the current width and height, so this view's size never changes here; only
     * its children are re-measured.
     */
    private val measureAndLayout = Runnable {
        measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
        layout(left, top, right, bottom)
    }
}
