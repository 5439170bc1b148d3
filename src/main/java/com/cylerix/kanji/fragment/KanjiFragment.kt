/*
 * Loads the lessons for one level from the database in the background and shows them in a vertical
 * list. A shimmer placeholder covers the list while the lessons load. onCreate reads the level
 * from the arguments that newInstance sets. onViewCreated then calls setup, which starts
 * getLessons. That method shows the shimmer and runs the query off the main thread. showList then
 * hides the shimmer on the UI thread and attaches a new LessonAdapter. onResume calls refresh only
 * after that adapter exists.
 */
package com.cylerix.kanji.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cylerix.jgrammar.fragment.abs.AbsFragment
import com.cylerix.kanji.R
import com.cylerix.kanji.adapter.LessonAdapter
import com.cylerix.kanji.database.DefaultDatabase
import com.cylerix.kanji.entry.LessonEntry
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.fragment_kanji.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class KanjiFragment : AbsFragment() {

    companion object {
        fun newInstance(level: Int): KanjiFragment {
            val bundle = Bundle()
            bundle.putSerializable("level", level)
            val fragment = KanjiFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * notNull delegate: any read before onCreate sets it throws IllegalStateException.
     */
    var level: Int by Delegates.notNull()
        private set
    private lateinit var adapter: LessonAdapter

    private lateinit var lessons: List<LessonEntry>


    override fun onResume() {
        super.onResume()
        // Skips the refresh on resumes that happen before the first load has built the adapter.
        if (::adapter.isInitialized) {
            adapter.refresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        level = arguments!!.getInt("level")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragment = inflater.inflate(R.layout.fragment_kanji, container, false)

        return fragment
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
        setup()
    }

    fun setup() {
        getLessons()
    }

    private fun getLessons() {
        // The placeholder stays visible until showList hides it, so it remains if the fragment
        // detaches mid-load.
        shimmerRecyclerView.showShimmerAdapter()
        doAsync {
            lessons = DefaultDatabase(activity!!).getLessons(level)

            uiThread {
                // Skip if the fragment was detached while loading
                if (isAdded)
                    showList()
            }
        }
    }

    fun showList() {
        shimmerRecyclerView.hideShimmerAdapter()
        rcv.layoutManager = LinearLayoutManager(activity)
        // A new adapter is created on every load, replacing any previous one on the list.
        adapter = LessonAdapter(activity!!, lessons as ArrayList<LessonEntry>)
        rcv.adapter = adapter
    }

    fun init() {

    }

}
