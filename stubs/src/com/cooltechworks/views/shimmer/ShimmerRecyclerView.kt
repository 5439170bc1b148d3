// A small stand-in for the outside library ShimmerRecyclerView (com.cooltechworks), written for
// this app: a list that shows grey placeholder rows until the real adapter is put back.
package com.cooltechworks.views.shimmer

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

class ShimmerRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    private var realAdapter: Adapter<*>? = null
    private var shimmer = false

    private class Placeholders : Adapter<ViewHolder>() {
        override fun getItemCount() = 10
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {}
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val dp = parent.resources.displayMetrics.density
            val row = View(parent.context).apply { setBackgroundColor(0xFFE0E0E0.toInt()) }
            row.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, (56 * dp).toInt()).apply {
                setMargins((16 * dp).toInt(), (8 * dp).toInt(), (16 * dp).toInt(), (8 * dp).toInt())
            }
            return object : ViewHolder(row) {}
        }
    }

    fun showShimmerAdapter() {
        if (!shimmer) realAdapter = adapter
        shimmer = true
        if (layoutManager == null) layoutManager = LinearLayoutManager(context)
        adapter = Placeholders()
        visibility = View.VISIBLE
    }

    /** Puts the real adapter back; with none, the list is hidden so the rows beside it show. */
    fun hideShimmerAdapter() {
        if (!shimmer) return
        shimmer = false
        adapter = realAdapter
        if (realAdapter == null) visibility = View.GONE
    }
}
