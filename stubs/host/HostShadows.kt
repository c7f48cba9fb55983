/*
 * Robolectric shadows that stand in for what the React Native host and the device give the app,
 * for the example and the tests alone; robolectric.properties lists them for every run.
 * - HostArguments: React Native's native maps need its Android native library, which cannot be
 *   loaded here, so maps are the Java-only ones that React Native ships.
 * - HostProcess and HostDebug: Robolectric answers the process's CPU time and PSS with 0, so they
 *   are read from this machine's own process.
 */
package host

import android.os.Debug
import android.os.Process
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.WritableMap
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDebug
import org.robolectric.shadows.ShadowProcess

@Implements(Arguments::class)
class HostArguments {
    companion object {
        @JvmStatic @Implementation
        fun createMap(): WritableMap = JavaOnlyMap()
    }
}

@Implements(Process::class)
class HostProcess : ShadowProcess() {
    companion object {
        @JvmStatic @Implementation
        fun getElapsedCpuTime(): Long =
            ProcessHandle.current().info().totalCpuDuration().map { it.toMillis() }.orElse(0L)
    }
}

@Implements(Debug::class)
class HostDebug : ShadowDebug() {
    companion object {
        @JvmStatic @Implementation
        fun getMemoryInfo(memoryInfo: Debug.MemoryInfo) {
            memoryInfo.otherPss = procKb("/proc/self/smaps_rollup", "Pss:").toInt()
        }
    }
}

/** The first "<key> <n> kB" figure in a /proc file of this process. */
internal fun procKb(path: String, key: String): Long =
    File(path).useLines { lines -> lines.first { it.startsWith(key) } }
        .substringAfter(key).trim().substringBefore(' ').toLong()
