/*
 * Horizontal DiscreteScrollView of suggested apps. It hands itself to SuggestionController as the
 * DataListener, seeds the adapter with the list that comes back, and passes every later updated
 * list to that adapter.
 */
package com.cylerix.jporolibs.layout

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.cylerix.jporolibs.R
import com.cylerix.jporolibs.adapter.ApplicationAdapter
import com.cylerix.jporolibs.entry.ApplicationEntry
import com.cylerix.jporolibs.listener.DataListener
import com.cylerix.jporolibs.suggestion.SuggestionController
import com.yarolegovich.discretescrollview.DiscreteScrollView

class SuggestionBar(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs), DataListener {
    private val adapter: ApplicationAdapter
    private val view: View

    init {
        // The adapter is created before the layout is inflated, so an updated call always finds a
        // live adapter.
        adapter = ApplicationAdapter(getContext(), SuggestionController.getSuggestApplication(this) as ArrayList<ApplicationEntry>)
        view = LayoutInflater.from(context).inflate(R.layout.layout_suggestion_bar, this)
        val picker = findViewById<DiscreteScrollView>(R.id.picker)
        picker.adapter = adapter
    }

    override fun updated(apps: ArrayList<ApplicationEntry>) {
        adapter.update(apps)
    }
}
