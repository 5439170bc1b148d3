/*
 * Base fragment that keeps a nullable view reference for subclasses and clears it on destroy.
 */
package com.cylerix.jgrammar.fragment.abs

import android.support.v4.app.Fragment
import android.view.View

/**
 * [AbsFragment] at com.cylerix.jgrammar.fragment.abs
 */

open class AbsFragment : Fragment() {
	protected var fragment: View? = null

	override fun onDestroy() {
		super.onDestroy()
		this.fragment = null
	}
}
