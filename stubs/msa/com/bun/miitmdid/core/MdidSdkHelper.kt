/*
 * Stand-in for MdidSdkHelper of the MSA OAID SDK, which no registry here serves: only the members
 * that BelraRelModule calls. The real SDK runs only with a certificate that a third party issues
 * to the app. That is a licence check and it stays in force: this stand-in trusts no issuer, so
 * InitCert refuses every certificate and InitSdk answers "certificate not initialised".
 */
package com.bun.miitmdid.core

import android.content.Context
import com.bun.miitmdid.interfaces.IIdentifierListener

object MdidSdkHelper {
    /** The SDK's answer while no certificate has been accepted. */
    private const val INIT_ERROR_CERT_ERROR = 1008616

    private var globalTimeoutMs = 0L

    @JvmStatic
    fun InitCert(context: Context, cert: String): Boolean = false

    @JvmStatic
    fun setGlobalTimeout(timeoutMs: Long) {
        globalTimeoutMs = timeoutMs
    }

    /** No certificate is ever accepted here, so no identifier is ever read. */
    @JvmStatic
    fun InitSdk(
        context: Context,
        isLogOn: Boolean,
        isGetOAID: Boolean,
        isGetVAID: Boolean,
        isGetAAID: Boolean,
        listener: IIdentifierListener
    ): Int = INIT_ERROR_CERT_ERROR
}
