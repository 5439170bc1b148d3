/*
 * Loads the practice test packs for one JLPT level in the background and shows them in a
 * three-column grid. The level reaches the fragment through the arguments bundle that newInstance
 * builds, and onCreate reads it before onViewCreated starts loading. getTests asks the database
 * how many practice tests the level has and builds the pack list off the main thread. It then
 * hands over to showList on the UI thread, which creates the adapter. onResume only refreshes the
 * adapter once that first load has created it.
 */
package com.cylerix.kanji.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cylerix.jgrammar.fragment.abs.AbsFragment
import com.cylerix.kanji.R
import com.cylerix.kanji.adapter.JLPTPackAdapter
import com.cylerix.kanji.database.DefaultDatabase
import com.cylerix.kanji.entry.JLPTPackEntry
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.fragment_jlpt_test.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class JLPTFragment : AbsFragment() {

    companion object {
        private var fragment: View? = null

        /**
         * Puts the boxed Int under the "level" key, which onCreate reads back with getInt.
         */
        fun newInstance(level: Int): JLPTFragment {
            val bundle = Bundle()
            bundle.putSerializable("level", level)
            val fragment = JLPTFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var adapter: JLPTPackAdapter
    private lateinit var tests: List<JLPTPackEntry>
    /**
     * Backed by notNull, so reading level before onCreate assigns it throws IllegalStateException.
     */
    var level: Int by Delegates.notNull()
        private set
    /**
     * Assigned only inside the background task in getTests, so reading it earlier throws.
     */
    var count: Int by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        level = arguments!!.getInt("level")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate only once; later calls reuse the stored view
        if (fragment == null) {
            fragment = inflater.inflate(R.layout.fragment_jlpt_test, container, false)
        }

        return fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
        setup()
    }

    fun setup() {
        getTests()
    }

    fun showList() {
        rcv.layoutManager = GridLayoutManager(activity, 3)
        adapter = JLPTPackAdapter(activity!!, tests)
        rcv.adapter = adapter
    }

    override fun onResume() {
        super.onResume()

        // On the first resume the background load may not have finished yet, so the adapter may
        // not exist.
        if (::adapter.isInitialized) {
            adapter.notifyDataSetChanged()
        }
    }

    private fun getTests() {
        doAsync {
            // Runs on a worker thread, and activity!! throws if the fragment is already detached
            // when the task starts.
            count = DefaultDatabase(activity!!).countPracticeTest(level)
            tests = JLPTPackEntry.getTests(level, count)
            uiThread {
                // Skip if the fragment was detached while loading
                if (isAdded)
                    showList()
            }
        }
    }

    fun init() {

    }

}
