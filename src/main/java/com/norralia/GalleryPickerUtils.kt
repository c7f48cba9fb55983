/*
 * Supports the gallery pick in three parts. buildPickIntent turns a MIME filter into a GET_CONTENT
 * intent that goes straight to one installed gallery when pickGalleryResolve finds one, and to a
 * system chooser otherwise. copyToCache streams the returned URI into a subfolder of the cache
 * dir, with a name and extension taken from the provider, the URI path or the MIME type.
 * cleanStaleCache deletes files in that same subfolder that are older than MAX_CACHE_AGE_MS, so
 * PICK_CACHE_DIR ties copying and cleanup together.
 */
package com.norralia

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File
import java.util.Locale

/**
 * 相册选择的静态工具：启动 intent 构造 + 拷贝 URI 到私有目录
 */
object GalleryPickerUtils {
  /** 拷贝到私有缓存目录的子目录名 */
  private const val PICK_CACHE_DIR = "galleryPicks"

  /** 缓存文件最大保留时长：1 小时，超过自动清理避免累积 */
  private const val MAX_CACHE_AGE_MS = 60L * 60L * 1000L

  /** 厂商文件管理器 / 文档中心的包名关键词，用来从候选中排除。 */
  private val FILE_MANAGER_HINTS = listOf(
    "documentsui", // Android 原生 DocumentsUI / 文档中心
    "filemanager", // 各厂商通用文件管理器
    "fileexplorer",
    "hidisk",      // 华为
    "filemanage",
    "files"        // 兜底
  )

  /** 宽泛的图库关键词，仅在没有已知图库包时才用作启发式兜底。 */
  private val GALLERY_HINTS = listOf("gallery", "photo", "album")

  /**
   * 已知的主流图库包名，命中时优先使用。
   */
  private val KNOWN_GALLERY_PACKAGES = setOf(
    "com.huawei.photos",     // 华为 HMS / EMUI 系统图库
    "com.huawei.ohos.photos",// HarmonyOS 系统图库
    "com.miui.gallery",      // 小米
    "com.coloros.gallery3d", // OPPO ColorOS
    "com.oplus.gallery",     // OPPO/一加新版
    "com.vivo.gallery",      // vivo
    "com.android.gallery3d", // AOSP 原生
    "com.sec.android.gallery3d", // 三星
    "com.google.android.apps.photos", // Google Photos
    "com.meizu.media.gallery"
  )

  /**
   * 构造用于启动系统文件选择的 intent。
   *
   * 使用 ACTION_GET_CONTENT，优先匹配主流图库，命中时直接启动该图库、不弹系统 chooser。
   * 选取标准：
   *   1. 优先命中 KNOWN_GALLERY_PACKAGES 白名单中的图库包
   *   2. 其次是含有 "gallery" / "photo" / "album" 等启发式关键词的包（已先排除已知文件管理器）
   *   3. 都命不中时，退回系统 chooser（ACTION_CHOOSER），让用户自己选
   */
  fun buildPickIntent(context: Context, mime: String): Intent {
    // CATEGORY_OPENABLE asks only for content that can be opened as a stream, which copyToCache
    // needs.
    val base = Intent(Intent.ACTION_GET_CONTENT).apply {
      type = mime
      addCategory(Intent.CATEGORY_OPENABLE)
    }
    val matched = pickGalleryResolve(context, base)
    if (matched != null) {
      // Copying base keeps the action, type and category; setClassName makes the intent explicit,
      // so no chooser appears.
      return Intent(base).setClassName(
        matched.activityInfo.packageName,
        matched.activityInfo.name
      )
    }
    return Intent.createChooser(
      base,
      if (mime.startsWith("image")) "选择图片" else "选择视频"
    )
  }

  /** 在当前 GET_CONTENT 候选中挑出最匹配的图库；找不到返回 null。 */
  private fun pickGalleryResolve(context: Context, base: Intent): ResolveInfo? {
    // A query that throws counts as having no candidates, which leads to the chooser.
    val candidates = runCatching {
      context.packageManager.queryIntentActivities(base, 0)
    }.getOrDefault(emptyList())
    if (candidates.isEmpty()) return null
    // 已知文件管理器一律跳过
    val galleryCandidates = candidates.filter {
      // Lowercased before hint matching, so a package whose name contains "files" anywhere is
      // dropped even if it also contains "gallery".
      !isFileManagerPackage(it.activityInfo.packageName.lowercase())
    }
    // 第一匹配：主流图库白名单
    galleryCandidates
      .firstOrNull { KNOWN_GALLERY_PACKAGES.contains(it.activityInfo.packageName) }
      ?.let { return it }
    // 第二匹配：在剩余候选里找带 gallery/photo/album 线索的包（保守兜底）
    return galleryCandidates.firstOrNull {
      val pkg = it.activityInfo.packageName.lowercase()
      hasGalleryHint(pkg)
    }
  }

  private fun isFileManagerPackage(pkg: String): Boolean =
    FILE_MANAGER_HINTS.any { pkg.contains(it) }

  private fun hasGalleryHint(pkg: String): Boolean =
    GALLERY_HINTS.any { pkg.contains(it) }

  /**
   * 把 content URI 拷贝到 App 私有 cache 目录，返回文件信息
   */
  fun copyToCache(context: Context, uri: Uri): PickedFile? {
    val resolver = context.contentResolver
    // mime may be null; it is returned unchanged and is used for the extension only when the name
    // has none.
    val mime = resolver.getType(uri)

    // 1. 取原始文件名（content:// 查 DISPLAY_NAME，失败则为 null；其他 scheme 用 lastPathSegment）
    var name: String? = null
    if (uri.scheme == "content") {
      // A failed query, an empty cursor or a missing column leaves name null, which later leads to
      // a generated name.
      name = runCatching {
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
          if (cursor.moveToFirst()) {
            val idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (idx >= 0) cursor.getString(idx) else null
          } else {
            null
          }
        }
      }.getOrNull()
    } else {
      // The segment is URL-decoded, so "my%20pic.jpg" becomes "my pic.jpg".
      uri.lastPathSegment?.let { name = Uri.decode(it) }
    }

    // 2. 优先取文件名里的后缀，取不到再按 MIME 反推
    val ext = name?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() }
      ?: mime?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
    // ext is the text after the last dot in name, or else comes from the MIME map: "IMG_1.JPG"
    // gives "JPG", and "scan" with image/png gives "png". A blank name becomes gallery_<millis>
    // plus that extension.
    if (name.isNullOrBlank()) name = "gallery_${System.currentTimeMillis()}${if (ext != null) ".$ext" else ""}"
    var safeName = sanitizeFileName(name!!)
    // 名字本身缺后缀 → 按上面解析到的 ext 补齐
    if (ext != null && !safeName.lowercase().endsWith(".${ext.lowercase()}")) {
      // The check above ignores case, so "IMG_1.JPG" with ext "jpg" stays as it is, while "scan"
      // becomes "scan.png".
      safeName += ".$ext"
    }

    // The result of mkdirs is ignored; if the folder is missing, opening the output stream below
    // throws to the caller.
    val dir = File(context.cacheDir, PICK_CACHE_DIR).apply { mkdirs() }
    // A millisecond prefix keeps repeated picks of the same name apart, as in <millis>_scan.png.
    val dest = File(dir, "${System.currentTimeMillis()}_$safeName")
    // A null input stream makes the call return null; exceptions thrown while copying reach the
    // caller.
    resolver.openInputStream(uri)?.use { input ->
      dest.outputStream().use { output -> input.copyTo(output) }
    } ?: return null

    // name 字段返回原始（或生成的）文件名，缓存文件名另用 safeName
    return PickedFile(
      uri = Uri.fromFile(dest).toString(),
      name = name,
      size = dest.length(),
      mime = mime
    )
  }

  private fun sanitizeFileName(name: String): String {
    // Replaces slashes, backslashes and the characters : * ? " < > | with underscores, so
    // "a/b:c.jpg" becomes "a_b_c.jpg"; a result that is empty after trimming becomes "gallery".
    val invalid = Regex("[/\\\\:*?\"<>|]")
    val cleaned = invalid.replace(name, "_").trim()
    return if (cleaned.isEmpty()) "gallery" else cleaned
  }

  /**
   * 清理过期的相册选择缓存（1 小时前的）。应在模块初始化时调用一次，避免 cache 累积。
   * 任何失败都吞掉，不影响主流程。
   */
  fun cleanStaleCache(context: Context) {
    // Any I/O or security error anywhere in the body is only logged as a warning.
    runCatching {
      val dir = File(context.cacheDir, PICK_CACHE_DIR)
      // return@runCatching leaves only the lambda, so a missing folder counts as success and logs
      // nothing.
      if (!dir.isDirectory) return@runCatching
      // Files get their modification time when they are written, so a copy younger than one hour
      // is never removed here.
      val threshold = System.currentTimeMillis() - MAX_CACHE_AGE_MS
      // listFiles returns null on error, which skips the loop; only deletions that succeed are
      // logged.
      dir.listFiles()?.forEach { file ->
        if (file.lastModified() < threshold && file.delete()) {
          android.util.Log.d("GalleryPickerUtils", "清理过期相册选择缓存: ${file.name}")
        }
      }
    }.onFailure {
      android.util.Log.w("GalleryPickerUtils", "清理相册选择缓存失败", it)
    }
  }
}
