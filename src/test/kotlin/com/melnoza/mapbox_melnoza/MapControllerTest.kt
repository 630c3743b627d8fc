/*
 * Drives MapboxMapController under Robolectric through FlutterHost. Each test creates map 0 with
 * STYLE at the default 800 x 600, sends method calls on its channel as Dart would, then reads the
 * answers, the map view's style and camera, or the calls the plug-in sent back to Dart as recorded
 * in host.toDart. A second map, id 1 with no style, is made only when a test needs it, to check
 * that calls on a map without a loaded style answer null and change nothing. Many expected numbers
 * follow from zoom 0 with 512-pixel world tiles: the world spans 512 px, and the center (0, 0)
 * sits at the view's middle, (400, 300).
 */
package com.melnoza.mapbox_melnoza

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import com.mapbox.geojson.FeatureCollection
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.ProjectionName
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.ImageSource
import com.mapbox.maps.extension.style.sources.generated.VectorSource
import com.mapbox.maps.extension.style.sources.getSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import com.mapbox.maps.plugin.scalebar.scalebar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.Locale
import kotlin.math.log2

/**
 * The channel's suffix is the id given to createMap, which defaults to 0.
 */
private const val CHANNEL = "plugins.melnoza.world/mapbox_0"
/**
 * Two points at and just east of (0, 0). Only the first has an id, "a", which the tap and query
 * tests expect back.
 */
private const val POINTS = """{"type":"FeatureCollection","features":[
  {"type":"Feature","id":"a","geometry":{"type":"Point","coordinates":[0,0]},"properties":{}},
  {"type":"Feature","geometry":{"type":"Point","coordinates":[0.0001,0]},"properties":{}}]}"""
/**
 * One GeoJSON source and three layers, in this order. "admin-0-boundary" is the layer the China
 * world-view option filters.
 */
private const val STYLE = """{"sources":{"points":{"type":"geojson","data":$POINTS}},"layers":[
  {"id":"admin-0-boundary","type":"line","source":"points"},{"id":"roads","type":"line","source":"points"},
  {"id":"labels","type":"symbol","source":"points"}]}"""

@RunWith(RobolectricTestRunner::class)
class MapControllerTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own host, map and recorded
     * calls.
     */
    private val host = FlutterHost()
    private val map = host.createMap(mapOf("options" to mapOf("scrollGesturesEnabled" to true), "mapStyle" to STYLE))
    /**
     * A getter, so it reads the style that is current at each use, including after map#setStyle.
     */
    private val style get() = map.mapView.getMapboxMap().getStyle()!!
    /**
     * An empty mapStyle leaves the map with no style at all; checksAnswerWithoutChangingAnything
     * asserts getStyle() is null.
     */
    private val unstyled by lazy { host.createMap(mapOf("options" to mapOf<String, Any>(), "mapStyle" to ""), 1) }

    private fun call(method: String, arguments: Any? = null) = host.call(CHANNEL, method, arguments)
    /**
     * let forces the lazy map into being first; otherwise nothing would be registered on channel
     * mapbox_1, and handlers.getValue would throw.
     */
    private fun callUnstyled(method: String, arguments: Any? = null) = unstyled.let { host.call("plugins.melnoza.world/mapbox_1", method, arguments) }
    /**
     * The center list is [lat, lng], as Dart sends it.
     */
    private fun camera(zoom: Double, lat: Double = 0.0, lng: Double = 0.0) = mapOf("center" to listOf(lat, lng), "zoom" to zoom, "bearing" to 0.0, "pitch" to 0.0)
    private fun cameraState() = call("camera#getCurrentCameraState") as Map<*, *>
    private fun textField() = style.getLayer("labels")!!.properties["text-field"].toString()

    @Test
    fun setStyleLoadsEachKindOfStyleAndTellsDart() {
        // An absolute path becomes a file URI, a URL is kept, a relative path becomes an asset URI
        // through getAssetFilePathByName, and inline JSON leaves the current style URI empty.
        for ((given, loaded) in listOf("/data/style.json" to "file:///data/style.json", "https://example.com/s.json" to "https://example.com/s.json",
            "styles/night.json" to "asset://flutter_assets/styles/night.json", STYLE to "")) {
            assertNull(call("map#setStyle", mapOf("style" to given)))
            assertEquals(loaded, call("map#getCurrentStyle"))
        }
        assertEquals(listOf("admin-0-boundary", "roads", "labels"), style.styleLayers.map { it.id })
        // The style loaded at creation plus the four loads here makes 5 onStyleLoaded calls.
        assertEquals(5, host.callsToDart("map#onStyleLoaded").size)
        // An empty style string and a missing style key load nothing, so the count stays at 5.
        call("map#setStyle", mapOf("style" to ""))
        assertNull(call("map#setStyle", mapOf<String, Any>()))
        assertEquals(5, host.callsToDart("map#onStyleLoaded").size)
    }

    @Test
    fun chinaWorldViewFiltersOnlyTheAdminBoundaryLayers() {
        // Map 1 gets the option. Only admin-0-boundary gets the worldview filter, and map 0, made
        // without the option, has none.
        val china = host.createMap(mapOf("options" to mapOf("chinaWorldView" to true), "mapStyle" to STYLE), 1).mapView.getMapboxMap().getStyle()!!
        assertEquals("""["match",["get","worldview"],["all","CN"],true,false]""", china.getLayer("admin-0-boundary")!!.properties["filter"].toString())
        assertNull(china.getLayer("roads")!!.properties["filter"])
        assertNull(style.getLayer("admin-0-boundary")!!.properties["filter"])
    }

    @Test
    fun labelsFollowTheGivenLanguageWithHongKongAsTaiwanOrTheDevice() {
        // zh-HK labels use the name_zh-TW field.
        assertNull(call("map#setMapLanguage", mapOf("language" to "zh-HK")))
        assertEquals("""["get","name_zh-TW"]""", textField())
        assertNull(call("map#matchMapLanguageWithDeviceDefault"))
        assertEquals("""["get","name_${Locale.getDefault().toLanguageTag()}"]""", textField())
        // Without a style, both language calls still answer null.
        assertEquals(listOf(null, null), listOf(callUnstyled("map#setMapLanguage", mapOf("language" to "fr")), callUnstyled("map#matchMapLanguageWithDeviceDefault")))
    }

    @Test
    fun coordinatesConvertToScreenPositionsRegionAndScale() {
        // At zoom 0 the center (0, 0) is the view's middle.
        assertEquals(mapOf("x" to 400.0, "y" to 300.0), call("map#toScreenLocation", mapOf("latitude" to 0.0, "longitude" to 0.0)))
        // Coordinates are flat lat, lng pairs, and the answers are flat x, y pairs. Longitude 90
        // is a quarter of the 512-px world, so 400 + 128 = 528.
        assertEquals(listOf(400.0, 300.0, 528.0, 300.0), call("map#toScreenLocationBatch", mapOf("coordinates" to doubleArrayOf(0.0, 0.0, 0.0, 90.0))))
        // At zoom 0 the view's 800 pixels span 562.5 degrees, so its corners lie past the antimeridian, unwrapped.
        val region = call("map#getVisibleRegion") as Map<*, *>
        // Index 1 of each corner is its longitude, because the corners come back as [lat, lng].
        assertEquals(listOf(-281.25, 281.25), listOf((region["sw"] as List<*>)[1], (region["ne"] as List<*>)[1]))
        // The equator's circumference over the 512 px the world spans at zoom 0, about 40,075,017
        // m / 512.
        assertEquals(78271.517, (call("map#getMetersPerPixelAtLatitude", mapOf("latitude" to 0)) as Map<*, *>)["metersperpixel"] as Double, 1e-3)
    }

    @Test
    fun queriedFeatureIdsArriveLaterOnTheirOwnCall() {
        // The call itself answers null. The matching ids come afterwards on
        // map#queryRenderedFeaturesResult, as one list per query, and hold only the point with an
        // id.
        assertNull(call("map#queryRenderedFeatures", mapOf("layerIds" to listOf("labels"))))
        assertEquals(listOf(listOf("a")), host.callsToDart("map#queryRenderedFeaturesResult"))
        // Without layerIds the call still answers null.
        assertNull(call("map#queryRenderedFeatures", mapOf<String, Any>()))
    }

    @Test
    fun setCameraAnswersAndKeepsWithinTheBoundsSet() {
        val bounds = mapOf("minZoom" to 0.0, "maxZoom" to 5.0, "minPitch" to 0.0, "maxPitch" to 60.0,
            "coordinateBounds" to mapOf("southwest" to listOf(-10.0, -10.0), "northeast" to listOf(10.0, 10.0)))
        // These limits cap zoom at 5 and latitude and longitude at ±10.
        assertNull(call("map#setBounds", mapOf("bounds" to bounds)))
        // Zoom 8 is clamped to 5 and latitude 40 to 10. Bearing 30 and pitch 20 are within the
        // limits and pass unchanged.
        assertNull(call("camera#setCamera", mapOf("camera" to mapOf("center" to listOf(40.0, 5.0), "zoom" to 8, "bearing" to 30, "pitch" to 20))))
        assertEquals(mapOf("bearing" to 30.0, "pitch" to 20.0, "zoom" to 5.0, "padding" to listOf(0.0, 0.0, 0.0, 0.0), "center" to listOf(10.0, 5.0)), cameraState())
    }

    @Test
    fun cameraMovesStartFromTheCurrentCamera() {
        // Each move is relative to the camera that the one before it left. pitchBy adds 10.
        // Turning the point (500, 300) to (400, 400) around the middle (400, 300) is a quarter
        // turn, giving bearing -90. scaleBy 4 raises zoom 0 by log2 4 = 2. At zoom 2 the world
        // spans 2048 px, so moving 512 px shifts the center by 90° of longitude.
        val replies = listOf(
            call("camera#pitchBy", mapOf("pitch" to 10, "duration" to 300, "delay" to 100)),
            call("camera#rotateBy", mapOf("screenCoordinateFirst" to mapOf("x" to 500.0, "y" to 300.0), "screenCoordinateEnd" to mapOf("x" to 400.0, "y" to 400.0), "delay" to 100)),
            call("camera#scaleBy", mapOf("scale" to 4.0, "delay" to 100)),
            call("camera#moveBy", mapOf("screenCoordinate" to mapOf("x" to -512.0, "y" to 0.0), "delay" to 100)),
        )
        assertEquals(listOf(null, null, null, null), replies)
        assertEquals(listOf(10.0, -90.0, 2.0, listOf(0.0, 90.0)), cameraState().let { listOf(it["pitch"], it["bearing"], it["zoom"], it["center"]) })
        // easeTo and flyTo both end at the zoom they were given.
        call("camera#easeTo", mapOf("cameraUpdate" to camera(3.0), "delay" to 100))
        assertEquals(3.0, cameraState()["zoom"])
        call("camera#flyTo", mapOf("cameraUpdate" to camera(4.0), "delay" to 100))
        assertEquals(4.0, cameraState()["zoom"])
    }

    @Test
    fun fittingFramesThePointsInsideThePaddingLessMinusZoom() {
        // Latitudes run -10 to 10 and longitudes -20 to 20. Padding of 100 px on the left and
        // right leaves 600 px for 40° of longitude, and 40° is 40/360 × 512 px at zoom 0. The
        // width is the tighter side, so zoom = log2(600 / that) − minusZoom.
        call("camera#cameraForCoordinateBounds", mapOf("coordinateBounds" to mapOf("southwest" to listOf(-10.0, -20.0), "northeast" to listOf(10.0, 20.0)),
            "padding" to listOf(100.0, 0.0, 100.0, 0.0), "bearing" to 15.0, "pitch" to 5.0, "minusZoom" to 1.0))
        assertEquals(log2(600 / (40.0 / 360 * 512)) - 1, cameraState()["zoom"] as Double, 1e-9)
        assertEquals(listOf(15.0, 5.0), listOf(cameraState()["bearing"], cameraState()["pitch"]))
        // With 200 px of left padding, the two points are framed edge to edge in the remaining 200
        // to 800 px, on the middle row, y = 300.
        call("camera#cameraForCoordinates", mapOf("coordinates" to doubleArrayOf(0.0, 0.0, 0.0, 10.0), "padding" to listOf(200.0, 0.0, 0.0, 0.0), "animate" to true, "fly" to true))
        val pixels = call("map#toScreenLocationBatch", mapOf("coordinates" to doubleArrayOf(0.0, 0.0, 0.0, 10.0))) as List<*>
        assertEquals(listOf(200.0, 300.0, 800.0, 300.0), pixels.map { Math.round(it as Double).toDouble() })
    }

    @Test
    fun addImagePutsTheDecodedImageInTheStyle() {
        // The PNG bytes are decoded, so the style image has the PNG's 3 × 2 size.
        assertNull(call("style#addImage", mapOf("imageId" to "pin", "data" to png(3, 2), "sdf" to false)))
        assertEquals(3 to 2, style.images.getValue("pin").let { it.width to it.height })
    }

    @Test
    fun imageSourcesCarryTheSentPixels() {
        val coordinates = listOf(listOf(0.0, 1.0), listOf(1.0, 1.0), listOf(1.0, 0.0), listOf(0.0, 0.0))
        // The image is decoded to 4 bytes per pixel: 4 × 3 × 4 = 48.
        assertNull(call("style#addImageSource", mapOf("sourceId" to "photo", "properties" to mapOf("type" to "image", "coordinates" to coordinates, "data" to png(4, 3)))))
        val source = style.getSourceAs<ImageSource>("photo")!!
        assertEquals(listOf(4, 3, 48), source.image!!.let { listOf(it.width, it.height, it.data.size) })
        // Updating replaces the pixels of the same source object.
        assertNull(call("style#updateImageSource", mapOf("sourceId" to "photo", "data" to png(2, 2))))
        assertEquals(2, source.image!!.width)
        // Empty data still adds the source, but with no image.
        assertNull(call("style#addImageSource", mapOf("sourceId" to "blank", "properties" to mapOf("type" to "image", "coordinates" to coordinates, "data" to ByteArray(0)))))
        assertNull(style.getSourceAs<ImageSource>("blank")!!.image)
    }

    @Test
    fun sourcesAreAddedFedAndRemoved() {
        assertNull(call("style#addSource", mapOf("sourceId" to "v", "properties" to mapOf("type" to "vector", "url" to "mapbox://a"))))
        assertEquals("mapbox://a", style.getSourceAs<VectorSource>("v")!!.properties["url"])
        // setGeoJson replaces the data that addGeoJson gave. The data is stored re-serialised as a
        // FeatureCollection, not as the sent text.
        call("source#addGeoJson", mapOf("sourceId" to "g", "geojson" to """{"type":"FeatureCollection","features":[]}"""))
        assertNull(call("source#setGeoJson", mapOf("sourceId" to "g", "geojson" to POINTS)))
        assertEquals(FeatureCollection.fromJson(POINTS).toJson(), style.getSourceAs<GeoJsonSource>("g")!!.properties["data"])
        assertNull(call("style#removeSource", mapOf("sourceId" to "v")))
        assertNull(style.getSource("v"))
    }

    @Test
    fun eachLayerTypeCarriesItsPropertiesAsParsedExpressions() {
        // The map keys are the method prefixes. Each type gets one property when added and another
        // later, and both remain, so setProperties adds to what the layer has.
        val types = mapOf("circleLayer" to ("circle-radius" to "circle-color"), "lineLayer" to ("line-width" to "line-dasharray"),
            "symbolLayer" to ("text-size" to "icon-image"), "fillLayer" to ("fill-opacity" to "fill-pattern"),
            "rasterLayer" to ("raster-opacity" to "raster-contrast"), "hillShadeLayer" to ("hillshade-exaggeration" to "hillshade-shadow-color"))
        for ((type, names) in types) {
            // Each pass adds the layer under an id equal to its type, on the points source.
            assertNull(call("$type#add", mapOf("sourceId" to "points", "layerId" to type, "enableInteraction" to false, "properties" to mapOf(names.first to """["get","size"]"""))))
            assertNull(call("$type#setProperties", mapOf("layerId" to type, "properties" to mapOf(names.second to "[1,2]"))))
            val properties = style.getLayer(type)!!.properties.mapValues { it.value.toString() }
            assertEquals(mapOf(names.first to """["get","size"]""", names.second to "[1,2]"), properties)
            // On a map without a style, both calls still answer null.
            assertEquals(listOf(null, null), listOf(callUnstyled("$type#add", mapOf("sourceId" to "points", "layerId" to type, "enableInteraction" to false, "properties" to mapOf<String, Any>())),
                callUnstyled("$type#setProperties", mapOf("layerId" to type, "properties" to mapOf<String, Any>()))))
        }
    }

    @Test
    fun layersGoBelowTheGivenLayerWithSourceLayerZoomsAndFilterAndAreRemoved() {
        // belowLayerId puts the new layer just before "roads". The other options land under the
        // style-spec keys source-layer, minzoom, maxzoom and filter.
        call("fillLayer#add", mapOf("sourceId" to "points", "layerId" to "water", "belowLayerId" to "roads", "sourceLayer" to "w", "minZoom" to 2.0,
            "maxZoom" to 9.0, "filter" to """["has","name"]""", "enableInteraction" to false, "properties" to mapOf<String, Any>()))
        assertEquals(listOf("admin-0-boundary", "water", "roads", "labels"), style.styleLayers.map { it.id })
        assertEquals(mapOf("source-layer" to "w", "minzoom" to 2.0, "maxzoom" to 9.0, "filter" to """["has","name"]"""),
            style.getLayer("water")!!.properties.mapValues { it.value.toString().toDoubleOrNull() ?: it.value.toString() })
        assertNull(call("style#removeLayer", mapOf("layerId" to "water")))
        assertNull(style.getLayer("water"))
    }

    @Test
    fun projectionIsGlobeByNameElseMercator() {
        // "globe" selects the globe projection, and any other name falls back to Mercator.
        assertNull(call("map#setProjectionName", mapOf("name" to "globe")))
        assertEquals(ProjectionName.GLOBE, style.projection!!.name)
        call("map#setProjectionName", mapOf("name" to "winkelTripel"))
        assertEquals(ProjectionName.MERCATOR, style.projection!!.name)
    }

    @Test
    fun viewAnnotationsShowTheirImagesReportClicksAndAreUpdatedAndRemoved() {
        val marker = mapOf("latLng" to listOf(1.0, 2.0), "markerImage" to png(5, 5), "markerId" to "m1", "actionId" to "act1", "actionImage" to png(3, 3), "associatedFeatureId" to "f1")
        // The marker's position is [lat, lng]. Both image fields hold PNG bytes.
        assertNull(call("map#addViewAnnotation", marker))
        call("map#addViewAnnotation", marker + ("markerId" to "m2"))
        val view = map.mapView.viewAnnotationManager.annotations.keys.single()
        val image = view.findViewById<ImageView>(R.id.custom_img)
        val action = view.findViewById<ImageView>(R.id.custom_action)
        assertEquals(View.VISIBLE, action.visibility)
        // A click on the image reports the markerId, and a click on the action view reports the
        // actionId.
        image.performClick()
        action.performClick()
        assertEquals(listOf(mapOf("id" to "m1"), mapOf("id" to "act1")), host.callsToDart("map#onAnnotationClick"))
        // Updating and removing an existing marker answer true.
        assertEquals(true, call("map#updateViewAnnotationImage", mapOf("markerId" to "m1", "markerImage" to png(7, 7))))
        assertEquals(7, (image.drawable as BitmapDrawable).bitmap.width)
        assertEquals(true, call("map#removeViewAnnotation", mapOf("markerId" to "m1")))
        // After removal, the map view holds no child views.
        assertEquals(0, map.mapView.childCount)
    }

    @Test
    fun ornamentOptionsMoveTheScaleBarAndSetItsUnits() {
        val scaleBar = mapOf("position" to "topRight", "margins" to mapOf("x" to 6.0, "y" to 7.0), "isMetricUnits" to false)
        // "topRight" maps to Gravity.TOP or RIGHT. The margin x becomes the right margin and y the
        // top margin, and isMetricUnits false switches the bar off metric.
        assertNull(call("map#setOrnamentOptions", mapOf("ornamentOptions" to mapOf("scaleBar" to scaleBar))))
        val bar = map.mapView.scalebar
        assertEquals(listOf(Gravity.TOP or Gravity.RIGHT, 6f, 7f, false), listOf(bar.position, bar.marginRight, bar.marginTop, bar.isMetricUnits))
        // A call with no ornamentOptions still answers null.
        assertNull(call("map#setOrnamentOptions", mapOf<String, Any>()))
    }

    @Test
    fun snapshotsArePngsOfTheViewOrOfTheGivenSize() {
        // The view's snapshot is a PNG of its laid-out 800 × 600 size.
        val shot = call("map#takeSnapshot") as ByteArray
        assertEquals(800 to 600, BitmapFactory.decodeByteArray(shot, 0, shot.size).let { it.width to it.height })
        // The snapshot takes its size from the options, independent of the view.
        val options = mapOf("width" to 200.0, "height" to 100.0, "styleJson" to STYLE, "language" to "fr", "tileMode" to true,
            "cameraForCoodinations" to mapOf("data" to doubleArrayOf(0.0, 0.0, 10.0, 10.0)))
        val bytes = call("map#takeSnapshotByOptions", options) as ByteArray
        assertEquals(200 to 100, BitmapFactory.decodeByteArray(bytes, 0, bytes.size).let { it.width to it.height })
        // Map 1 is laid out at 0 × 0, and its snapshot answers null.
        host.createMap(mapOf("options" to mapOf<String, Any>()), 1, 0, 0)
        assertNull(host.call("plugins.melnoza.world/mapbox_1", "map#takeSnapshot"))
        // Applying the listener by hand to map 0's style switches its labels to the listener's
        // locale.
        LocalizingStyleListener(Locale.FRENCH).onDidFinishLoadingStyle(style)
        assertEquals("""["get","name_fr"]""", textField())
    }

    @Test
    fun cameraChangesIdleAndDragsAreReportedToDart() {
        // Clearing the list first leaves only the calls caused below.
        host.toDart.clear()
        call("camera#setCamera", mapOf("camera" to camera(2.0)))
        host.touch(map, 100f, 100f, to = 150f to 120f)
        // setCamera gives an update and an idle. The drag gives a move start, an update and an
        // idle.
        assertEquals(listOf("camera#update", "map#onIdle", "camera#onMoveStarted", "camera#update", "map#onIdle"), host.toDart.map { it.second.method })
        // The move-start call carries the camera as it stood before the drag: zoom 2, center (0,
        // 0).
        assertEquals(2.0, (host.callsToDart("camera#onMoveStarted").single() as Map<*, *>)["zoom"])
        assertEquals(listOf(0.0, 0.0), (host.callsToDart("camera#onMoveStarted").single() as Map<*, *>)["center"])
    }

    @Test
    fun tapsReportTheFeatureOfAnInteractiveLayerElseTheEmptyMap() {
        // Before any interactive layer exists, a tap at the middle is a map click.
        host.touch(map, 400f, 300f)
        call("circleLayer#add", mapOf("sourceId" to "points", "layerId" to "dots", "enableInteraction" to true, "properties" to mapOf<String, Any>()))
        // Over point "a" on the interactive layer, a short press is a feature tap and a 1000 ms
        // press a feature long tap. Away from the points, at (100, 100), a long press is a map
        // long click.
        host.touch(map, 400f, 300f)
        host.touch(map, 400f, 300f, upAfter = 1000)
        host.touch(map, 100f, 100f, upAfter = 1000)
        // Style-load calls are filtered out, so only the tap reports are compared.
        val taps = host.toDart.map { it.second.method }.filter { it != "map#onStyleLoaded" }
        assertEquals(listOf("map#onMapClick", "feature#onTap", "feature#onLongTap", "map#onMapLongClick"), taps)
        // The click reports its screen position and its longitude and latitude.
        assertEquals(mapOf("x" to 400.0, "y" to 300.0, "lng" to 0.0, "lat" to 0.0), host.callsToDart("map#onMapClick").single())
        assertEquals("a", (host.callsToDart("feature#onTap").single() as Map<*, *>)["id"])
    }

    @Test
    fun withTextureViewTheFirstTapAfterARestartIsSwallowedAndDisposeLetsGo() {
        // Stopping and starting the activity by itself sends no map click.
        host.activity.stop()
        host.activity.start()
        assertTrue(host.callsToDart("map#onMapClick").isEmpty())
        host.touch(map, 400f, 300f)
        assertEquals(1, host.callsToDart("map#onMapClick").size)
        // Map 1 is made with the SurfaceView option, textureView false.
        val surface = host.createMap(mapOf("options" to mapOf("textureView" to false)), 1)
        host.activity.stop()
        host.activity.start()
        host.touch(surface, 400f, 300f)
        assertEquals(2, host.callsToDart("map#onMapClick").size)
        // Disposing removes the channel's handler, and camera changes made afterwards send nothing
        // to Dart.
        map.dispose()
        assertFalse(host.handlers.containsKey(CHANNEL))
        host.toDart.clear()
        map.mapView.getMapboxMap().setCamera(com.mapbox.maps.CameraOptions.Builder().zoom(3.0).build())
        assertTrue(host.toDart.isEmpty())
    }

    @Test
    fun checksAnswerWithoutChangingAnything() {
        // On a map without a style, reading the style and adding a source answer null, and no
        // style is created.
        assertNull(callUnstyled("map#getCurrentStyle"))
        assertNull(callUnstyled("style#addSource", mapOf("sourceId" to "v", "properties" to mapOf("type" to "vector"))))
        assertNull(unstyled.mapView.getMapboxMap().getStyle())
        // Circle properties sent to the line layer "roads" leave it unchanged. The error is logged
        // under the Mbgl-LayerUtils tag.
        assertNull(call("circleLayer#setProperties", mapOf("layerId" to "roads", "properties" to mapOf("circle-radius" to "3"))))
        assertTrue(style.getLayer("roads")!!.properties.isEmpty())
        assertTrue(ShadowLog.getLogsForTag("Mbgl-LayerUtils").isNotEmpty())
        // A missing or unknown markerId answers false, both for updating and for removing.
        assertEquals(listOf(false, false, false), listOf(call("map#updateViewAnnotationImage", mapOf<String, Any>()),
            call("map#updateViewAnnotationImage", mapOf("markerId" to "nope")), call("map#removeViewAnnotation", mapOf("markerId" to "nope"))))
        val before = cameraState()
        // Without bounds the call answers null and the camera stays where it was.
        assertNull(call("camera#cameraForCoordinateBounds", mapOf<String, Any>()))
        assertEquals(before, cameraState())
        // Without coordinates the batch answers an empty list.
        assertEquals(listOf<Any>(), call("map#toScreenLocationBatch", mapOf<String, Any>()))
    }
}
