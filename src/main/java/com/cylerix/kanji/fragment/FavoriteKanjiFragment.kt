/*
 * Shows the user's favorite kanji as a six-column grid and offers five practice modes on them.
 * init reads the favorites on a background thread and wraps them in a LessonEntry. setup then runs
 * on the UI thread, only while the fragment is added, to fill the grid and wire the buttons. Each
 * button opens an activity that receives that same LessonEntry.
 */
package com.cylerix.kanji.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cylerix.jgrammar.fragment.abs.AbsFragment
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.practice.FlashCardActivity
import com.cylerix.kanji.activity.practice.KanjiListActivity
import com.cylerix.kanji.activity.practice.MissionActivity
import com.cylerix.kanji.activity.practice.MissionActivity2
import com.cylerix.kanji.activity.practice.PracticeTestActivity
import com.cylerix.kanji.adapter.KanjiCharacterAdapter
import com.cylerix.kanji.database.DefaultDatabase
import com.cylerix.kanji.entry.LessonEntry
import kotlinx.android.synthetic.main.fragment_favorite_kanji.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class FavoriteKanjiFragment : AbsFragment(), View.OnClickListener {

    /**
     * Built in init from the favorite kanji list and the toolbar title string.
     */
    lateinit var lesson: LessonEntry
    /**
     * Stays uninitialized when there are no favorites, because setup returns before creating it.
     */
    lateinit var adapter: KanjiCharacterAdapter

    companion object {
        /**
         * Never read: inside the class, `fragment` is AbsFragment's instance property, so each
         * fragment inflates its own view and drops it at onDestroy.
         */
        private var fragment: View? = null

        fun newInstance(): FavoriteKanjiFragment {
            return FavoriteKanjiFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (fragment == null) {
            fragment = inflater.inflate(R.layout.fragment_favorite_kanji, container, false)
        }
        return fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
    }

    private fun init() {
        doAsync {
            val favoriteKanjis = DefaultDatabase(activity!!).getFavoriteKanjis()
            val title = getString(R.string.title_toolbar_favorite_kanji)
            lesson = LessonEntry(0, 0, title, favoriteKanjis, 0)
            uiThread {
                // Skip if the fragment was detached while loading
                if (isAdded)
                    setup()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The check covers onResume running before the async load finishes, or after an empty
        // result. The refresh redraws the existing list and does not query the database again.
        if (::adapter.isInitialized)
            adapter.notifyDataSetChanged()
    }

    internal fun setup() {
        // The progress bar hides on both paths. With no favorites, only the empty message shows,
        // and no listeners or adapter are set.
        pb.visibility = View.GONE

        if (lesson.kanjis.isEmpty()) {
            tvEmpty.visibility = View.VISIBLE
            return
        }

        lnContainer.visibility = View.VISIBLE
        ln_list.setOnClickListener(this)
        ln_flashcard.setOnClickListener(this)
        ln_mission_1.setOnClickListener(this)
        ln_mission_2.setOnClickListener(this)
        ln_test.setOnClickListener(this)

        rcv.layoutManager = GridLayoutManager(activity, 6)
        adapter = KanjiCharacterAdapter(activity!!, lesson.kanjis)
        rcv.adapter = adapter
    }

    override fun onClick(v: View) {
        // Each practice row maps to its activity, and any other id falls back to the kanji list.
        val intent: Intent = when (v.id) {
            R.id.ln_flashcard -> Intent(activity, FlashCardActivity::class.java)
            R.id.ln_test -> Intent(activity, PracticeTestActivity::class.java)
            R.id.ln_list -> Intent(activity, KanjiListActivity::class.java)
            R.id.ln_mission_1 -> Intent(activity, MissionActivity::class.java)
            R.id.ln_mission_2 -> Intent(activity, MissionActivity2::class.java)
            else -> Intent(activity, KanjiListActivity::class.java)
        }
        // This is reachable only after setup wired the listeners, so lesson is already set here.
        intent.putExtra("lesson", lesson)
        startActivity(intent)
    }
}
