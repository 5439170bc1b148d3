/*
 * Loads the favorite JLPT test questions from DefaultDatabase on a background thread. It then
 * lists them in a vertical RecyclerView, or shows an empty message when there are none.
 * onViewCreated starts the load, and the UI-thread callback fills the list only while the fragment
 * is still added.
 */
package com.cylerix.kanji.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cylerix.jgrammar.fragment.abs.AbsFragment
import com.cylerix.kanji.R
import com.cylerix.kanji.adapter.FavoriteQuestionAdapter
import com.cylerix.kanji.database.DefaultDatabase
import com.cylerix.kanji.entry.JLPTTestEntry
import com.cylerix.kanji.listener.ListHandler
import kotlinx.android.synthetic.main.fragment_favorite_question.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class FavoriteJLPTFragment : AbsFragment(), ListHandler {

    /**
     * Set on the background thread in getQuestion and read only by showList, which runs after that
     * assignment.
     */
    lateinit var questions: MutableList<JLPTTestEntry>

    companion object {
        fun newInstance(): FavoriteJLPTFragment {
            return FavoriteJLPTFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reuses the view held in the inherited fragment property, so a repeated onCreateView
        // returns the layout already inflated.
        if (fragment == null) {
            fragment = inflater.inflate(R.layout.fragment_favorite_question, container, false)
        }
        return fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
        setup()
    }

    fun init() {

    }

    fun setup() {
        getQuestion()
    }

    private fun getQuestion() {
        doAsync {
            questions = DefaultDatabase(activity!!).getFavoriteQuestion()
            uiThread {
                // Skip if the fragment was detached while loading
                if (isAdded)
                    showList()
            }
        }
    }

    internal fun showList() {
        if (questions.isEmpty())
            onEmpty(true)
        else {
            rcv.layoutManager = LinearLayoutManager(activity)
            // The adapter gets this fragment as its ListHandler, so it can call onEmpty here.
            rcv.adapter = FavoriteQuestionAdapter(activity!!, questions, this@FavoriteJLPTFragment)
        }
    }

    override fun onEmpty(empty: Boolean) {
        // The flag is not read: each call makes tvEmpty visible.
        tvEmpty.visibility = View.VISIBLE
    }
}
