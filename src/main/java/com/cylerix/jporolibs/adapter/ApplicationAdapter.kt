/*
 * Shows application entries as banner images in a RecyclerView, with one item_application row per
 * entry. Binding builds each banner's URL through POROConfigs and loads it into the row's image
 * view with the generated GlideApp. update replaces the contents of the list in place and then
 * redraws every row.
 */
package com.cylerix.jporolibs.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.cylerix.jporolibs.GlideApp
import com.cylerix.jporolibs.R
import com.cylerix.jporolibs.config.POROConfigs
import com.cylerix.jporolibs.entry.ApplicationEntry
import org.jetbrains.anko.runOnUiThread
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList

class ApplicationAdapter(val context: Context, val apps: ArrayList<ApplicationEntry>): RecyclerView.Adapter<ApplicationAdapter.ViewHolder>() {
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		return ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_application, parent, false))
	}

	override fun getItemCount(): Int {
		return apps.size
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		val app = apps[position]
		context.runOnUiThread {
			try {
				if (!context.isRestricted)
					GlideApp.with(context).load(URL(POROConfigs.getImageUrl(context, app.banner))).into(holder.ivBanner)

			} catch (e : MalformedURLException) {
				// A malformed URL is only logged, so the image view keeps whatever image the
				// recycled row already showed.
				e.printStackTrace()
			}
		}

	}

	class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
		val ivBanner: ImageView = view.findViewById(R.id.ivBanner)
	}

	fun update(apps: ArrayList<ApplicationEntry>) {
		this.apps.clear()
		this.apps.addAll(apps)
		this.notifyDataSetChanged()
	}
}
