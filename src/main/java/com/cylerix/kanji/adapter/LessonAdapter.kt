/*
 * Binds each lesson to a list row showing its title, an expandable section whose open state is
 * stored on the lesson, a six-column grid of its kanji, a button that opens the detail screen, and
 * a progress ring. The ring is filled from a database count taken off the main thread. The holder
 * of the row whose detail was last opened is kept, so that refresh can redraw that row later. A
 * tutorial runs on the first bind, guarded by a flag shared by every adapter instance.
 */
package com.cylerix.kanji.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.github.aakira.expandablelayout.ExpandableLinearLayout
import com.github.guilhe.views.CircularProgressView
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.LessonDetailActivity
import com.cylerix.kanji.database.InternalDatabase
import com.cylerix.kanji.database.getDatabase
import com.cylerix.kanji.entry.LessonEntry
import com.cylerix.kanji.widget.TextViewCustomFont


import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig

class LessonAdapter(val context: Context, private val lessons: ArrayList<LessonEntry>)
    : RecyclerView.Adapter<LessonAdapter.ViewHolder>() {

    companion object {
        /**
         * Lives in the companion, so once one adapter sets it, later adapters in the same process
         * skip the tutorial.
         */
        var isShowCased: Boolean = false
    }

    /**
     * Assigned only when a detail button is clicked; refresh does nothing until then.
     */
    lateinit var holder: ViewHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_lesson,
                parent, false))
    }

    override fun getItemCount() = lessons.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val lesson = lessons[position]
        holder.lesson = lesson
        holder.tvTitle.text = lesson.title.trim()
        // Rows are never recycled, so the holder saved at click time keeps pointing at that
        // lesson's views.
        holder.setIsRecyclable(false)

        holder.expandableLayout.setInRecyclerView(true)
        // Expansion is restored from the lesson because the entry, not the view, holds this state.
        holder.expandableLayout.isExpanded = lesson.isExpanded
        holder.itemView.setOnClickListener {
            // Stores the state the toggle below will produce: if the layout is open now, the
            // lesson is saved as collapsed.
            lesson.isExpanded = !holder.expandableLayout.isExpanded
            (context.applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION,
                    AbsFirebaseDefs.KEY.APP_ACTION, "Lesson -> Exp/Coll")
            holder.expandableLayout.toggle()
        }

        holder.rcv.layoutManager = GridLayoutManager(context, 6)
        val adapter = KanjiCharacterAdapter(context, lesson.kanjis)
        adapter.isShowCased = true
        holder.rcv.adapter = adapter
        holder.ivDetail.setOnClickListener {
            this.holder = holder
            val detailIntent = Intent(context, LessonDetailActivity::class.java)
            detailIntent.putExtra("lesson", lesson)
            context.startActivity(detailIntent)
        }

        // The count runs in the background and only touches the view inside uiThread.
        context.doAsync {
            val count = getDatabase(context).count(lesson.id, InternalDatabase.MARK_ITEM_TYPE_KANJI, InternalDatabase.MARK_TYPE_REMEMBERED, true)
            uiThread {
                // Float percentage of remembered kanji, e.g. 3 of 12 gives 25f.
                holder.progress.setProgress(count * 100f / lesson.kanjis.size, true)
            }
        }

        if (!isShowCased) {
            isShowCased = true
            // Runs the tutorial 100 ms later on this thread's looper instead of during binding.
            Handler().postDelayed({
                showcase(holder.ivDetail, holder.itemView)
            }, 100)
        }
    }

    private fun showcase(view: View, view2: View) {
        try {
            val config = ShowcaseConfig()
            config.delay = 500

            // The context must be an Activity; a failed cast is caught below, so the tutorial is
            // skipped.
            val sequence = MaterialShowcaseSequence(context as Activity, "SHOWCASE_2")
            sequence.setConfig(config)

            // The row is highlighted first and the detail button second.
            sequence.addSequenceItem(view2, context.getString(R.string.text_tutorial_4),
                    context.getString(R.string.text_got_it))
            sequence.addSequenceItem(view, context.getString(R.string.text_tutorial_2),
                    context.getString(R.string.text_got_it))
            sequence.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Updates the row whose detail screen was last opened
    fun refresh() {
        if (!this::holder.isInitialized || holder.rcv.adapter == null) return
        // Redraws the saved row's kanji grid, then recounts remembered kanji the same way
        // onBindViewHolder does.
        holder.rcv.adapter!!.notifyDataSetChanged()
        context.doAsync {
            val count = getDatabase(context).count(holder.lesson.id, InternalDatabase.MARK_ITEM_TYPE_KANJI, InternalDatabase.MARK_TYPE_REMEMBERED, true)
            uiThread {
                holder.progress.setProgress(count * 100f / holder.lesson.kanjis.size, true)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Set in onBindViewHolder so that refresh can read the lesson's id and kanji count.
         */
        lateinit var lesson: LessonEntry

        val tvTitle = view.findViewById<TextViewCustomFont>(R.id.tvTitle)!!
        val expandableLayout = view.findViewById<ExpandableLinearLayout>(R.id.expandableLayout)!!
        val rcv = view.findViewById<RecyclerView>(R.id.rcv)!!
        val ivDetail = view.findViewById<ImageView>(R.id.ivDetail)!!
        val progress = view.findViewById<CircularProgressView>(R.id.progress)!!
    }
}
