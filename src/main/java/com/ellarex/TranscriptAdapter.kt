/*
 * Backs a RecyclerView with a list of SegItem rows, each drawn as a vertical stack of time,
 * original text and an optional translation. The list changes only through setAll, append,
 * updateLast, replaceAt and clear, and each sends the matching RecyclerView notice so rows rebind.
 * onCreateViewHolder builds the views in code. onBindViewHolder then fills them from the item, the
 * color fields and fontSize. Those fields are read only at bind time, so a change shows only after
 * rows rebind.
 */
package com.ellarex

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter das mensagens:
 * time (12sp, muted) em cima; texto original; se houver tradução,
 * tradução logo abaixo. Sem imagem.
 */
internal class TranscriptAdapter : RecyclerView.Adapter<TranscriptAdapter.VH>() {

    /**
     * Rows in display order; a row's adapter position is its place in this list, not
     * SegItem.index.
     */
    private val items = mutableListOf<SegItem>()

    /**
     * Size in sp for the original and translation lines; the time line stays at 12sp.
     */
    var fontSize: Float = 16f

    /**
     * Colors are ARGB values; toInt() is needed because literals above 0x7FFFFFFF are Longs in
     * Kotlin.
     */
    var colorTime: Int = 0xFF9AA0A6.toInt()
    var colorOriginal: Int = 0xFF333333.toInt()
    /**
     * The original text takes this color instead of colorOriginal whenever the item has a
     * translation.
     */
    var colorOriginalWithTranslation: Int = 0xFF9AA0A6.toInt() // dim
    var colorTranslation: Int = 0xFF333333.toInt()

    /**
     * Replaces the whole list; notifyDataSetChanged rebinds every visible row because no per-item
     * diff is computed.
     */
    fun setAll(list: List<SegItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun append(item: SegItem) {
        items.add(item)
        // The new item is always last, at position size - 1 after the add.
        notifyItemInserted(items.size - 1)
    }

    fun updateLast(item: SegItem) {
        // With no rows there is nothing to replace, so the first update acts as an insert.
        if (items.isEmpty()) { append(item); return }
        val last = items.size - 1
        items[last] = item
        notifyItemChanged(last)
    }

    fun replaceAt(position: Int, item: SegItem) {
        // Out-of-range positions are ignored; e.g. position 5 on a 3-item list changes nothing.
        if (position !in items.indices) return
        items[position] = item
        notifyItemChanged(position)
    }

    fun clear() {
        // The count is taken before clearing because the removal notice needs the old size; with n
        // = 0 no notice is sent.
        val n = items.size
        items.clear()
        if (n > 0) notifyItemRangeRemoved(0, n)
    }

    fun count(): Int = items.size

    /**
     * Paddings given in dp are turned into pixels with the display density, e.g. 16dp at density
     * 2.0 becomes 32px.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val ctx = parent.context
        val density = ctx.resources.displayMetrics.density

        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            // RecyclerView.LayoutParams are used because this root is attached directly to the
            // RecyclerView.
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // paddingHorizontal 16, paddingBottom 12
            setPadding((16 * density).toInt(), 0, (16 * density).toInt(), (12 * density).toInt())
        }

        val time = TextView(ctx).apply {
            setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 12f)
        }

        val original = TextView(ctx).apply {
            setPadding(0, (4 * density).toInt(), 0, 0)
        }

        val translation = TextView(ctx).apply {
            setPadding(0, (4 * density).toInt(), 0, 0)
        }

        root.addView(time)
        root.addView(original)
        root.addView(translation)

        return VH(root, time, original, translation)
    }

    /**
     * Every property is set on every bind because holders are reused; a skipped one would keep the
     * previous row's value.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]

        holder.time.text = item.time
        holder.time.setTextColor(colorTime)

        holder.original.text = item.text
        holder.original.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, fontSize)
        holder.original.setTextColor(
            if (item.translation != null) colorOriginalWithTranslation else colorOriginal
        )

        // GONE rather than INVISIBLE, so rows without a translation reserve no space for it.
        if (item.translation != null) {
            holder.translation.visibility = View.VISIBLE
            holder.translation.text = item.translation
            holder.translation.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, fontSize)
            holder.translation.setTextColor(colorTranslation)
        } else {
            holder.translation.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Keeps the three TextViews so binding needs no view lookups.
     */
    internal class VH(
        val root: LinearLayout,
        val time: TextView,
        val original: TextView,
        val translation: TextView
    ) : RecyclerView.ViewHolder(root)
}
