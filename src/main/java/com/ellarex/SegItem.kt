/*
 * Holds one transcript segment: index, time label, text and an optional translation.
 */
package com.ellarex

internal data class SegItem(
    val index: Int,
    val time: String,
    val text: String,
    val translation: String?
)
