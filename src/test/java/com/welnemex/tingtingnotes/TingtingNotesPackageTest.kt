/*
 * Checks, under Robolectric, that the app's package gives the host four native modules and one
 * view manager, each under its expected name.
 */
package com.welnemex.tingtingnotes

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TingtingNotesPackageTest {

    @Test
    fun registersEveryModuleAndTheViewManager() {
        val context = hostContext()
        val appPackage = TingtingNotesPackage()
        // The names are compared as an ordered list, so reordering the package's modules fails
        // this test.
        assertEquals(
            listOf("BelraRel", "DalviTiaModule", "GalleryPickerModule", "ZenneLioModule"),
            appPackage.createNativeModules(context).map { it.name }
        )
        assertEquals(listOf("TranscriptListView"), appPackage.createViewManagers(context).map { it.name })
    }
}
