/*
 * Lists the app's four native modules and its single transcript view manager for the React Native
 * host. The host calls each factory with its application context, and each call builds new
 * instances. The example and the tests pick a module by its type, so each type must appear once.
 */
package com.welnemex.tingtingnotes

import com.belrarel.BelraRelModule
import com.dalvitia.DalviTiaModule
import com.ellarex.TranscriptListViewManager
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.norralia.GalleryPickerModule
import com.zennelio.ZenneLioModule

/**
 * Hands the app's native modules and view manager to the React Native host.
 */
class TingtingNotesPackage : ReactPackage {

    /**
     * Every module receives the same context, so activity results and lifecycle calls reach all of
     * them through it.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(
            BelraRelModule(reactContext),
            DalviTiaModule(reactContext),
            GalleryPickerModule(reactContext),
            ZenneLioModule(reactContext)
        )

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        listOf(TranscriptListViewManager())
}
