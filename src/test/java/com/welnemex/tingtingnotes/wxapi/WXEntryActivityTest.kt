/*
 * Launches each entry activity with an intent that carries its own class name as a marker extra.
 * It then checks three things: the activity broadcasts that intent, wrapped under the "intent"
 * extra, to this app's package with the redirect action, and it finishes itself.
 */
package com.welnemex.tingtingnotes.wxapi

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {

    @Test
    fun entryActivitiesHandTheirIntentToThisAppAndFinish() {
        val broadcasts = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
        for (entry in listOf<Class<out Activity>>(WXEntryActivity::class.java, WXPayEntryActivity::class.java)) {
            val launch = Intent(Intent.ACTION_VIEW).putExtra("_wxapi_command_type", entry.simpleName)
            val activity = Robolectric.buildActivity(entry, launch).setup().get()
            // Robolectric keeps every broadcast the application sent, so the newest one belongs to
            // this launch.
            val redirect = broadcasts.last()
            assertEquals("com.hector.nativewechat.ACTION_REDIRECT_INTENT", redirect.action)
            assertEquals("com.welnemex.tingtingnotes", redirect.`package`)
            assertEquals(entry.simpleName, redirect.getParcelableExtra<Intent>("intent")!!.getStringExtra("_wxapi_command_type"))
            assertTrue(activity.isFinishing)
        }
        // Each of the two launches must have sent exactly one broadcast; an extra one from either
        // raises the count.
        assertEquals(2, broadcasts.size)
    }
}
