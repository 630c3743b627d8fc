/*
 * Checks, under Robolectric, that the creation parameters given to FlutterHost.createMap reach the
 * MapView it returns: access token, initial camera, default style, plugins, gestures, scale bar
 * and camera bounds. Each test builds its map through create, which puts the given options under
 * the "options" key of the parameters. The assertions then read the SDK objects held by the view,
 * not any reply sent back over a channel.
 */
package com.melnoza.mapbox_melnoza

import android.view.Gravity
import com.mapbox.maps.plugin.Plugin
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.scalebar.scalebar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MapCreationTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own host and no map
     * or handler carries over between tests.
     */
    private val host = FlutterHost()

    /**
     * The "options" entry is added last, so it replaces any "options" key already in params.
     */
    private fun create(options: Map<String, Any>, params: Map<String, Any> = mapOf()) =
        host.createMap(params + ("options" to options)).mapView

    @Test
    fun creationParamsReachTheMapView() {
        val mapView = create(
            mapOf(
                "cameraBounds" to mapOf("minZoom" to 2.0, "maxZoom" to 10.0, "minPitch" to 0.0, "maxPitch" to 30.0),
                "showLogo" to true, "showCompass" to true, "rotateGesturesEnabled" to true, "zoomGesturesEnabled" to true,
                "doubleClickZoomEnabled" to false, "textureView" to false,
                "ornamentOptions" to mapOf("scaleBar" to mapOf("position" to "bottomRight", "margins" to mapOf("x" to 8.0, "y" to 16.0))),
            ),
            mapOf("accessToken" to "pk.test", "initCameraOptions" to mapOf("center" to listOf(31.2, 121.5), "zoom" to 12.0, "bearing" to 0.0, "pitch" to 0.0)),
        )
        val map = mapView.getMapboxMap()
        assertEquals("pk.test", mapView.mapInitOptions.resourceOptions.accessToken)
        // The center list [31.2, 121.5] is read as latitude then longitude, so the longitude must
        // come out as 121.5.
        assertEquals(121.5, map.cameraState.center.longitude(), 1e-4)
        assertEquals(12.0, map.cameraState.zoom, 0.0)
        // The options name no style, so this expects the light-v10 style URI as the default.
        assertEquals("mapbox://styles/mapbox/light-v10", map.getStyle()!!.styleURI)
        assertFalse(mapView.mapInitOptions.textureView)
        val plugins = mapView.mapInitOptions.plugins
        // Logo and compass are set to true, while attribution and scale bar are left out of the
        // options, so only the first two plugins may be present.
        assertTrue(Plugin.Mapbox("MAPBOX_LOGO_PLUGIN_ID") in plugins && Plugin.Mapbox("MAPBOX_COMPASS_PLUGIN_ID") in plugins)
        assertFalse(Plugin.Mapbox("MAPBOX_ATTRIBUTION_PLUGIN_ID") in plugins || Plugin.Mapbox("MAPBOX_SCALEBAR_PLUGIN_ID") in plugins)
        val gestures = mapView.gestures
        // Rotate and zoom are enabled and double-click zoom is disabled, while scroll and pitch
        // are not given and come out false. One zoom flag is expected to drive both quick zoom and
        // pinch zoom, and the double-click flag both double-tap zoom in and double-touch zoom out.
        assertEquals(listOf(true, false, false, true, true, false, false),
            listOf(gestures.rotateEnabled, gestures.scrollEnabled, gestures.pitchEnabled, gestures.quickZoomEnabled,
                gestures.pinchToZoomEnabled, gestures.doubleTapToZoomInEnabled, gestures.doubleTouchToZoomOutEnabled))
        // With bottomRight, margin x goes to marginRight (8) and y to marginBottom (16).
        assertEquals(Gravity.BOTTOM or Gravity.RIGHT, mapView.scalebar.position)
        assertEquals(listOf(8f, 16f), listOf(mapView.scalebar.marginRight, mapView.scalebar.marginBottom))
        // Zoom 15 and pitch 60 exceed maxZoom 10 and maxPitch 30 from cameraBounds, so the camera
        // must be clamped to 10 and 30.
        map.setCamera(com.mapbox.maps.CameraOptions.Builder().zoom(15.0).pitch(60.0).build())
        assertEquals(listOf(10.0, 30.0), listOf(map.cameraState.zoom, map.cameraState.pitch))
    }

    @Test
    fun flagsAreTrueOnlyForTheTextTrueAndTextureViewDefaultsToTrue() {
        // Only the exact string "true" turns a flag on, so "TRUE" and the number 1 leave
        // attribution and scrolling off. textureView is not given here, so its default of true is
        // checked.
        val mapView = create(mapOf("showScaleBar" to "true", "showAttribution" to "TRUE", "scrollGesturesEnabled" to 1))
        val plugins = mapView.mapInitOptions.plugins
        assertTrue(Plugin.Mapbox("MAPBOX_SCALEBAR_PLUGIN_ID") in plugins)
        assertFalse(Plugin.Mapbox("MAPBOX_ATTRIBUTION_PLUGIN_ID") in plugins)
        assertFalse(mapView.gestures.scrollEnabled)
        assertTrue(mapView.mapInitOptions.textureView)
        // With the scale bar shown, its ratio is expected to be 0.25.
        assertEquals(0.25f, mapView.scalebar.ratio)
    }

    @Test
    fun scaleBarMarginsFollowThePositionAndAnUnknownPositionChangesNothing() {
        // Only x is given: with topLeft it becomes marginLeft 5, and the missing y leaves
        // marginTop at 0.
        val topLeft = create(mapOf("ornamentOptions" to mapOf("scaleBar" to mapOf("position" to "topLeft", "margins" to mapOf("x" to 5.0)))))
        assertEquals(Gravity.TOP or Gravity.LEFT, topLeft.scalebar.position)
        assertEquals(listOf(5f, 0f), listOf(topLeft.scalebar.marginLeft, topLeft.scalebar.marginTop))
        // A map with the unknown position "middle" is compared with one made without ornament
        // options. Its position and side margins must match, so the x margin of 5 is ignored.
        val unknown = create(mapOf("ornamentOptions" to mapOf("scaleBar" to mapOf("position" to "middle", "margins" to mapOf("x" to 5.0)))))
        val untouched = create(mapOf())
        assertEquals(untouched.scalebar.position, unknown.scalebar.position)
        assertEquals(listOf(untouched.scalebar.marginLeft, untouched.scalebar.marginRight),
            listOf(unknown.scalebar.marginLeft, unknown.scalebar.marginRight))
    }
}
