/*
 * Stand-in for the JavaScript promise that the React Native host hands each @ReactMethod, for the
 * example and the tests alone: it keeps how the call was settled.
 */
package host

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class HostPromise : Promise {
    private val done = CountDownLatch(1)
    var value: Any? = null
        private set
    /** The error code of a rejection; null while pending or when resolved. */
    var code: String? = null
        private set
    var message: String? = null
        private set

    val settled: Boolean get() = done.count == 0L

    /** Waits for a result that another thread settles. */
    fun await(): HostPromise = apply { done.await(10, TimeUnit.SECONDS) }

    override fun resolve(value: Any?) {
        this.value = value
        done.countDown()
    }

    private fun fail(code: String?, message: String?) {
        this.code = code ?: "E_UNKNOWN"
        this.message = message
        done.countDown()
    }

    override fun reject(code: String, message: String?) = fail(code, message)
    override fun reject(code: String, throwable: Throwable?) = fail(code, throwable?.message)
    override fun reject(code: String, message: String?, throwable: Throwable?) = fail(code, message)
    override fun reject(throwable: Throwable) = fail(null, throwable.message)
    override fun reject(throwable: Throwable, userInfo: WritableMap) = fail(null, throwable.message)
    override fun reject(code: String, userInfo: WritableMap) = fail(code, null)
    override fun reject(code: String, throwable: Throwable?, userInfo: WritableMap) = fail(code, throwable?.message)
    override fun reject(code: String, message: String?, userInfo: WritableMap) = fail(code, message)
    override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) = fail(code, message)
    @Deprecated("Kept because Promise declares it.")
    override fun reject(message: String) = fail(null, message)

    override fun toString(): String = when {
        !settled -> "pending"
        code != null -> "rejected $code: $message"
        else -> "resolved $value"
    }
}
