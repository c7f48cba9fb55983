package com.valteria

/**
 * 待导入的单个文件信息
 */
data class PendingImport(
    val uri: String?,
    val name: String?,
    val size: Long,
    val mime: String?,
    val error: String? = null
)
