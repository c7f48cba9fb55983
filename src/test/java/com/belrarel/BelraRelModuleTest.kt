/*
 * Checks that getOAID rejects with code E_CERT and its message on each of two calls in a row. The
 * shared helpers hostContext, module and call supply the module and capture what each promise
 * settled with.
 */
package com.belrarel

import com.welnemex.tingtingnotes.call
import com.welnemex.tingtingnotes.hostContext
import com.welnemex.tingtingnotes.module
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BelraRelModuleTest {

    @Test
    fun oaidIsRefusedOnEveryCallWhileNoCertificateIsAccepted() {
        val module = hostContext().module<BelraRelModule>()
        // The refused call leaves nothing pending, and the next one tries the certificate again.
        repeat(2) {
            val refused = call(module::getOAID)
            assertEquals("E_CERT", refused.code)
            assertEquals("OAID certificate init failed", refused.message)
        }
    }
}
