/*
 * Checks how the plugin connects to the engine and activity through a FlutterHost. The tests cover
 * the handler and view factory registered on attach, the initMapbox call, and which activity
 * lifecycle each new map view observes. Views are created while the plugin is attached, detached
 * for a configuration change, reattached, and finally detached.
 */
package com.melnoza.mapbox_melnoza

import androidx.startup.AppInitializer
import com.melnoza.mapbox_melnoza.FlutterHost.Companion.NOT_IMPLEMENTED
import com.melnoza.mapbox_melnoza.FlutterHost.Companion.PLUGIN
import com.mapbox.maps.loader.MapboxMapsInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PluginTest {
    private val host = FlutterHost()
    /**
     * Empty options, so each map made from these params uses only defaults.
     */
    private val params = mapOf("options" to mapOf<String, Any>())

    @Test
    fun attachRegistersChannelAndFactoryAndDetachClearsTheHandler() {
        assertTrue(host.factories.containsKey(PLUGIN))
        // A method the plugin does not answer, such as getVersion, is expected to reply
        // NOT_IMPLEMENTED.
        assertEquals(NOT_IMPLEMENTED, host.call(PLUGIN, "getVersion"))
        host.plugin.onDetachedFromEngine(host.binding)
        assertFalse(host.handlers.containsKey(PLUGIN))
    }

    @Test
    fun initMapboxInitializesTheMapsComponentAndAnswers() {
        assertNull(host.call(PLUGIN, "initMapbox"))
        // Reads AppInitializer's private mInitialized map by reflection to confirm that
        // MapboxMapsInitializer has run for the host's context.
        val initialized = AppInitializer::class.java.getDeclaredField("mInitialized").apply { isAccessible = true }
        assertTrue((initialized.get(AppInitializer.getInstance(host.context)) as Map<*, *>).containsKey(MapboxMapsInitializer::class.java))
    }

    @Test
    fun aViewObservesTheLifecycleOfTheActivityAttachedWhenItIsCreated() {
        // Only maps created while an activity is attached (the first and third here) must join its
        // observers, once each and in creation order. Those made during the configuration change
        // or after detaching must not.
        val attached = host.createMap(params, 1)
        host.plugin.onDetachedFromActivityForConfigChanges()
        val duringConfigChange = host.createMap(params, 2)
        host.plugin.onReattachedToActivityForConfigChanges(host)
        val reattached = host.createMap(params, 3)
        host.plugin.onDetachedFromActivity()
        val detached = host.createMap(params, 4)
        assertEquals(listOf(attached, reattached), host.activity.observers)
        assertFalse(duringConfigChange in host.activity.observers || detached in host.activity.observers)
    }
}
