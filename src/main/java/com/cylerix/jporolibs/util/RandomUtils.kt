package com.cylerix.jporolibs.util

import java.util.Random

object RandomUtils {
	private val random = Random()

	/**
	 * A random number from min to max, both included.
	 */
	fun randInt(min: Int, max: Int) = random.nextInt(max - min + 1) + min
}
