/*
 * Single-method callback that hands an ExampleEntry to the implementer's sound method.
 */
package com.cylerix.kanji.listener

import com.cylerix.kanji.entry.ExampleEntry

interface OnRelationAction {
    fun sound(example: ExampleEntry)
}
