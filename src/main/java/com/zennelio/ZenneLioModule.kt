/*
 * Reports the app process's memory and CPU use to React Native through promises. getMemoryStats
 * combines PSS from Debug.MemoryInfo with RSS read from /proc/self/statm. getMemoryUsage returns
 * the RSS alone, and both give 0 when a read fails. getCpuUsage keeps the previous CPU and
 * wall-clock readings in fields, so a percentage comes back only from the second call onward.
 */
package com.zennelio

import android.os.Debug
import android.os.Process
import android.os.SystemClock
import android.system.Os
import android.system.OsConstants
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.io.File

class ZenneLioModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String = "ZenneLioModule"

  /**
   * 返回：
   * - phys: 基于 PSS（Proportional Set Size，更贴近系统用于计费的“有效物理占用”），单位 MB
   * - rss : 常驻内存（Resident Set Size），单位 MB
   */
  @ReactMethod
  fun getMemoryStats(promise: Promise) {
    // Falls back to 0 if reading memory info throws. The KB-to-MB division truncates, so a
    // totalPss of 153,000 KB gives 149.
    val phys = try {
      val memInfo = Debug.MemoryInfo()
      Debug.getMemoryInfo(memInfo)
      // PSS（KB） -> MB
      (memInfo.totalPss / 1024)
    } catch (_: Throwable) { 0 }

    val rss = readRssMB()

    val map = Arguments.createMap().apply {
      putInt("phys", phys)
      putInt("rss", rss)
    }
    promise.resolve(map)
  }

  /** 常驻内存（MB）单独接口 */
  @ReactMethod
  fun getMemoryUsage(promise: Promise) {
    promise.resolve(readRssMB())
  }

  /**
   * A value of -1 marks that no sample has been taken yet. Both fields are set together.
   */
  private var lastCpuTimeMs: Long = -1
  private var lastWallMs: Long = -1

  @ReactMethod
  fun getCpuUsage(promise: Promise) {
    val cpuMs = Process.getElapsedCpuTime() // 进程累计 CPU 时间（ms）
    val wallMs = SystemClock.elapsedRealtime() // 自开机以来的墙钟（ms）

    if (lastCpuTimeMs < 0 || lastWallMs < 0) {
      lastCpuTimeMs = cpuMs
      lastWallMs = wallMs
      promise.resolve(null) // 第一次调用返回 null，后续才有差值
      return
    }

    val dCpu = cpuMs - lastCpuTimeMs
    val dWall = wallMs - lastWallMs

    lastCpuTimeMs = cpuMs
    lastWallMs = wallMs

    // A dWall of 0, from two calls in the same millisecond, gives 0 instead of a division by zero.
    // Otherwise, 300 ms of CPU over 1,000 ms of wall time gives 30.
    val percent = if (dWall > 0) {
      // 这里返回“相对单核时间分片”的百分比
      ((dCpu.toDouble() / dWall.toDouble()) * 100.0).toInt()
    } else 0

    promise.resolve(percent)
  }

  /** 读取 /proc/self/statm 第二列为 RSS Pages，乘以页大小得到字节，再换算 MB */
  private fun readRssMB(): Int = try {
    val txt = File("/proc/self/statm").readText().trim()
    val parts = txt.split(Regex("\\s+"))
    if (parts.size < 2) 0 else {
      // For example, 25,600 pages × 4096 bytes = 104,857,600 bytes, which gives 100 MB. The result
      // is truncated to a whole number.
      val rssPages = parts[1].toLong()
      val pageSize = sysPageSize() // 多数为 4096
      ((rssPages * pageSize) / (1024 * 1024)).toInt()
    }
  } catch (_: Throwable) { 0 }

  private fun sysPageSize(): Long = try {
    // 读取实时页大小，失败时回退为 4KB
    Os.sysconf(OsConstants._SC_PAGESIZE)
  } catch (_: Throwable) { 4096L }
}
