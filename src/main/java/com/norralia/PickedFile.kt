/*
 * Holds one picked file's uri, name, size and MIME type, plus an optional error.
 */
package com.norralia

data class PickedFile(
    val uri: String?,
    val name: String?,
    val size: Long,
    val mime: String?,
    val error: String? = null
)
