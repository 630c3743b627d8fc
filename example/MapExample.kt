package com.melnoza.mapbox_melnoza

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the plug-in as the Flutter engine does, sends a few calls as Dart would, taps the map, and prints each
 * reply and each call that the plug-in makes back to Dart. Run it with `mvn -q test -Pexample`.
 */
@RunWith(RobolectricTestRunner::class)
class MapExample {
    @Test
    fun run() {
        val host = FlutterHost()
        println("initMapbox -> " + host.call(FlutterHost.PLUGIN, "initMapbox"))
        val map = host.createMap(
            mapOf(
                "accessToken" to "pk.example",
                "options" to mapOf("scrollGesturesEnabled" to true, "showScaleBar" to true, "textureView" to false),
                "initCameraOptions" to mapOf("center" to listOf(31.23, 121.47), "zoom" to 10.0, "bearing" to 0.0, "pitch" to 0.0),
                "mapStyle" to """{"sources":{},"layers":[{"id":"background","type":"background"}]}""",
            ),
            width = 400, height = 300,
        )
        val calls = listOf(
            "map#toScreenLocation" to mapOf("latitude" to 31.3, "longitude" to 121.5),
            "camera#getCurrentCameraState" to null,
            "camera#setCamera" to mapOf("camera" to mapOf("center" to listOf(31.23, 121.47), "zoom" to 12.0, "bearing" to 45.0, "pitch" to 0.0)),
            "map#getVisibleRegion" to null,
        )
        for ((method, arguments) in calls) {
            println("$method -> " + host.call("plugins.melnoza.world/mapbox_0", method, arguments))
        }
        host.touch(map, 200f, 150f)
        for ((channel, call) in host.toDart) {
            println("to Dart on $channel: ${call.method} ${call.arguments}")
        }
    }
}
