/*
 * Levels N5 to N1 carry 5 to 1; All is 0, Favorite -1.
 */
package com.cylerix.kanji.entry

import java.io.Serializable

enum class Level(val value: Int) : Serializable {
    N5(5), N4(4), N3(3), N2(2), N1(1), All(0), Favorite(-1)
}
