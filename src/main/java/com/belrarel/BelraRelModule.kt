/*
 * Exposes a React Native method that fetches the device OAID through the MSA SDK and settles a
 * JavaScript promise with the result. A call first initializes the certificate from a .pem asset,
 * then starts the SDK with this module as its listener. pendingPromise holds the one in-flight
 * promise and is shared by getOAID, the reject helpers and onSupport. Known failure codes from
 * InitSdk reject at once. Any other code leaves the promise pending until onSupport resolves it
 * with the OAID or null. A second call made while one is pending is rejected rather than queued.
 */
package com.belrarel

import android.util.Log
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import java.io.BufferedReader
import java.io.InputStreamReader

class BelraRelModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext), IIdentifierListener {

    companion object {
        const val NAME = "BelraRel"
        private const val TAG = "BelraRelModule"
    }

    /**
     * Stays false after a failed InitCert, so the next getOAID call retries the certificate. Once
     * true, the certificate and timeout setup are skipped for the rest of the module's life.
     */
    private var certInitialized = false
    private var sdkLogOn = true
    private var lastOaid: String? = null
    /**
     * Each path that settles this promise reads and clears the field first, so the promise is
     * settled at most once and a new request can then start.
     */
    private var pendingPromise: Promise? = null

    override fun getName(): String = NAME

    @ReactMethod
    fun getOAID(promise: Promise) {
        // Preload the native library used by the MSA SDK
        try { System.loadLibrary("msaoaidsec") } catch (_: Throwable) {}

        // The incoming promise is rejected with E_BUSY and the pending one is left untouched.
        if (pendingPromise != null) {
            promise.reject("E_BUSY", "OAID request is in progress")
            return
        }

        try {
            // 1) init certificate (from assets/<pkg>*.pem, with fallback to any .pem)
            if (!certInitialized) {
                val pem = loadPemFromAssets(reactApplicationContext)
                // A thrown exception is logged and treated like a false return, so both lead to
                // the E_CERT rejection below.
                certInitialized = try {
                    MdidSdkHelper.InitCert(reactApplicationContext, pem)
                } catch (e: Throwable) {
                    Log.w(TAG, "InitCert error", e); false
                }
                if (!certInitialized) {
                    promise.reject("E_CERT", "OAID certificate init failed")
                    return
                }
                // A failure while setting the timeout is ignored and does not stop the request.
                try { MdidSdkHelper.setGlobalTimeout(5000L) } catch (_: Throwable) {}
            }

            // 2) init SDK; known error codes fail fast, otherwise the result arrives via onSupport
            pendingPromise = promise
            // pendingPromise is assigned before this call so that onSupport has a promise to
            // settle when it runs.
            val code = try {
                MdidSdkHelper.InitSdk(reactApplicationContext, sdkLogOn, true, false, false, this)
            } catch (e: Throwable) {
                // A thrown exception is mapped to 1008615, so it takes the same E_CALL rejection
                // as that returned code.
                Log.w(TAG, "InitSdk call error", e); 1008615
            }
            // Codes not listed here leave the promise pending for onSupport. For example, a return
            // of 1008612 rejects with E_NOT_SUPPORTED at once and clears pendingPromise.
            when (code) {
                1008611 -> resolveWithError("E_OEM", "manufacturer not supported")
                1008612 -> resolveWithError("E_NOT_SUPPORTED", "device not supported")
                1008613 -> resolveWithError("E_CONFIG", "failed to load supplierconfig.json")
                1008615 -> resolveWithError("E_CALL", "sdk call error")
                1008616 -> resolveWithError("E_CERT", "certificate not initialized or invalid")
            }
        } catch (e: Throwable) {
            // An exception thrown before pendingPromise is assigned, such as one from reading the
            // asset, leaves the field null, so the caller's promise is rejected directly.
            if (pendingPromise == null) {
                promise.reject("E_UNEXPECTED", e.message ?: "unexpected error")
            } else {
                safeReject("E_UNEXPECTED", e.message ?: "unexpected error")
            }
        }
    }

    // ---- IIdentifierListener (delayed result path) ----
    override fun onSupport(supplier: IdSupplier?) {
        // Runs on the UI thread. The promise is taken and cleared first, so a throwing supplier
        // still settles it only once, through E_CALLBACK.
        UiThreadUtil.runOnUiThread {
            val p = pendingPromise
            pendingPromise = null
            // A null supplier resolves with null rather than rejecting.
            if (supplier == null) {
                p?.resolve(null); return@runOnUiThread
            }
            try {
                val supported = supplier.isSupported
                val limited = supplier.isLimited
                val oaid = supplier.oaid
                lastOaid = oaid
                // Resolves the OAID only if the supplier reports support and no limit, and
                // otherwise null. lastOaid keeps the value read in either case.
                if (supported && !limited) p?.resolve(oaid) else p?.resolve(null)
            } catch (e: Throwable) {
                p?.reject("E_CALLBACK", e.message)
            }
        }
    }

    // ---- Helpers ----
    private fun resolveWithError(code: String, message: String) {
        // Does nothing when no promise is pending.
        val p = pendingPromise; pendingPromise = null
        p?.reject(code, message)
    }

    private fun safeReject(code: String, message: String) {
        val p = pendingPromise; pendingPromise = null
        p?.reject(code, message)
    }

    /**
     * Returns an empty string when the assets root holds no .pem files, and InitCert receives that
     * string as it is.
     */
    private fun loadPemFromAssets(context: ReactApplicationContext): String {
        val am = context.assets
        val candidates = am.list("")?.filter { it.endsWith(".pem") }.orEmpty()
        if (candidates.isEmpty()) return ""
        // Prefer a .pem whose name starts with the package name; otherwise, pick the first .pem
        val preferred = context.packageName
        // For a package name p with assets x.pem and p.pem, p.pem is picked. With only x.pem and
        // y.pem, the first in list order is picked.
        val fileName = candidates.firstOrNull { it.startsWith(preferred) } ?: candidates.first()
        return am.open(fileName).use { input ->
            BufferedReader(InputStreamReader(input)).use { reader ->
                val sb = StringBuilder()
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    // Every line gets a trailing newline, so the text ends with '\n' even if the
                    // file does not.
                    sb.append(line).append('\n')
                }
                sb.toString()
            }
        }
    }
}
