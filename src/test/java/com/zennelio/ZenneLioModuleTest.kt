/*
 * Checks the module's memory and CPU figures against this machine's own process, which the host
 * shadows feed to Robolectric. Memory figures are compared with /proc readings in megabytes,
 * allowing 16 MB because the two are read at different moments. CPU usage is checked over three
 * calls. The first has no earlier reading and resolves null, the second must reflect a measured
 * burst of busy work, and the third, with no clock time passed, resolves 0.
 */
package com.zennelio

import android.os.Process
import com.facebook.react.bridge.ReadableMap
import com.welnemex.tingtingnotes.call
import com.welnemex.tingtingnotes.hostContext
import com.welnemex.tingtingnotes.module
import host.procKb
import java.lang.management.ManagementFactory
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ZenneLioModuleTest {

    private val module = hostContext().module<ZenneLioModule>()

    /** A "<key> <n> kB" figure of this process, in MB. */
    private fun procMb(path: String, key: String): Double = procKb(path, key) / 1024.0

    @Test
    fun memoryFiguresAreThisProcessInWholeMegabytes() {
        val stats = call(module::getMemoryStats).value as ReadableMap
        val rss = procMb("/proc/self/status", "VmRSS:")
        assertEquals(procMb("/proc/self/smaps_rollup", "Pss:"), stats.getDouble("phys"), 16.0)
        assertEquals(rss, stats.getDouble("rss"), 16.0)
        assertEquals(rss, (call(module::getMemoryUsage).value as Int).toDouble(), 16.0)
        assertTrue(stats.getDouble("rss") > 0 && stats.getDouble("phys") % 1 == 0.0)
    }

    @Test
    fun cpuUsageIsNullFirstThenThePercentSinceTheCallBefore() {
        val threads = ManagementFactory.getThreadMXBean()
        val processBefore = Process.getElapsedCpuTime()
        val first = call(module::getCpuUsage)
        assertTrue(first.settled)
        assertNull(first.value)

        val threadStart = threads.currentThreadCpuTime
        // Spins this thread for at least 300 ms of its own CPU time, giving the next reading a
        // known lower bound.
        while (threads.currentThreadCpuTime - threadStart < 300_000_000) Unit
        val burnedMs = (threads.currentThreadCpuTime - threadStart) / 1_000_000
        // Advances Robolectric's clock by one second, so the next call has elapsed time to divide
        // by.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val percent = call(module::getCpuUsage).value as Int
        val processMs = Process.getElapsedCpuTime() - processBefore
        // With one second elapsed, the percent is CPU milliseconds divided by 10. For example, 300
        // ms burned requires at least 28 after the 2-point slack, and 450 ms used by the whole
        // process caps it at 47.
        assertTrue("$percent% for $burnedMs..$processMs ms", percent >= burnedMs / 10 - 2 && percent <= processMs / 10 + 2)

        // No time has passed since the call before.
        assertEquals(0, call(module::getCpuUsage).value)
    }
}
