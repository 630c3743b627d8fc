/*
 * Checks the conversion helpers in Convert, SourcePropertyConverter and LayerPropertyConverter
 * with plain JUnit, without a map view. Each test feeds in maps and lists shaped the way Dart
 * sends them, then asserts the Mapbox objects or property maps that come out, including which
 * inputs throw and which give null. Coordinates cross the boundary as [lat, lng] lists and come
 * back out of Mapbox types as [lng, lat]. The layer test takes its expected names from each layer
 * class's own Expression setters through reflection, so it checks the converters against the
 * library instead of against a list kept by hand.
 */
package com.melnoza.mapbox_melnoza

import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraState
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.generated.CircleLayer
import com.mapbox.maps.extension.style.layers.generated.FillLayer
import com.mapbox.maps.extension.style.layers.generated.HillshadeLayer
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.RasterLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.sources.generated.ImageSource
import com.mapbox.maps.extension.style.sources.generated.RasterDemSource
import com.mapbox.maps.extension.style.sources.generated.RasterSource
import com.mapbox.maps.extension.style.sources.generated.Scheme
import com.mapbox.maps.extension.style.sources.generated.VectorSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class ConvertersTest {
    @Test
    fun cameraOptionsReadTheCentreAsLatLngAndNeedEveryValue() {
        // Dart sends the center as [lat, lng], while a Point stores [lng, lat], so [31.2, 121.5]
        // reads back as [121.5, 31.2]. Rounding to four places absorbs the float error. The
        // integer zoom 3 and pitch 0 come back as Doubles.
        val options = Convert.toCameraOptions(mapOf("center" to listOf(31.2, 121.5), "zoom" to 3, "bearing" to 10.0, "pitch" to 0))
        assertEquals(listOf(121.5, 31.2), options.center!!.coordinates().map { Math.round(it * 1e4) / 1e4 })
        assertEquals(listOf(3.0, 10.0, 0.0), listOf(options.zoom, options.bearing, options.pitch))
        // With zoom, bearing and pitch absent, the conversion throws NullPointerException, so
        // every camera value is required.
        assertThrows(NullPointerException::class.java) { Convert.toCameraOptions(mapOf("center" to listOf(0.0, 0.0))) }
    }

    @Test
    fun paddingIsLeftTopRightBottomBothWaysAndAnotherLengthIsNone() {
        // Dart's order is left, top, right, bottom, while EdgeInsets takes top, left, bottom,
        // right, so [1,2,3,4] becomes EdgeInsets(2,1,4,3).
        assertEquals(EdgeInsets(2.0, 1.0, 4.0, 3.0), Convert.toEdgeInsetsPadding(listOf(1, 2, 3, 4)))
        // A list of any length other than four gives zero insets instead of an error.
        assertEquals(EdgeInsets(0.0, 0.0, 0.0, 0.0), Convert.toEdgeInsetsPadding(listOf(1, 2, 3)))
        val state = Convert.fromCameraState(CameraState(Point.fromLngLat(121.5, 31.2), EdgeInsets(2.0, 1.0, 4.0, 3.0), 1.0, 0.0, 0.0))
        // fromCameraState reverses both orders: the padding comes back as [left, top, right,
        // bottom] and the center as [lat, lng].
        assertEquals(listOf(listOf(1.0, 2.0, 3.0, 4.0), listOf(31.2, 121.5)), listOf(state["padding"], state["center"]))
    }

    @Test
    fun boundsNeedTheirLimitsNotTheirAreaAndInfiniteIsOnlyTrue() {
        // Leaving out the area is allowed and gives null bounds, but each of the four zoom and
        // pitch limits is required.
        assertNull(Convert.toCameraBoundsOptions(mapOf("minZoom" to 1, "maxZoom" to 2, "minPitch" to 0, "maxPitch" to 10)).bounds)
        assertThrows(NullPointerException::class.java) { Convert.toCameraBoundsOptions(mapOf("minZoom" to 1)) }
        // Only Boolean true turns infiniteBounds on, so the string "yes" gives false.
        val area = Convert.toCoordinateBounds(mapOf("southwest" to listOf(1.0, 2.0), "northeast" to listOf(3.0, 4.0), "infiniteBounds" to "yes"))!!
        assertFalse(area.infiniteBounds)
        // The southwest corner [1, 2] is stored as lng 2, lat 1, and likewise for northeast.
        assertEquals(listOf(2.0, 1.0, 4.0, 3.0), area.southwest.coordinates() + area.northeast.coordinates())
    }

    @Test
    fun coordinateListsTakeNumbersAndRejectNulls() {
        // Integers are widened to doubles. A null coordinate throws instead of being skipped.
        assertEquals(listOf(listOf(1.0, 2.0)), Convert.toCoordinatesList(listOf(listOf(1, 2))))
        assertThrows(NullPointerException::class.java) { Convert.toCoordinatesList(listOf(listOf(1, null))) }
    }

    @Test
    fun tiledSourcesKeepTheirUrlAndTheirTileFieldsOnlyWithTiles() {
        // Integer bounds become doubles, "TMS" becomes Scheme.TMS, and because tiles are given, a
        // tilejson of "2.1.0" is added beside the tile fields.
        val vector = SourcePropertyConverter.convertSource("v", mapOf("type" to "vector", "url" to "mapbox://a", "tiles" to listOf("t/{z}"),
            "bounds" to listOf(-1, -2, 3, 4), "scheme" to "TMS", "minzoom" to 2, "maxzoom" to 14, "attribution" to "OSM"))
        assertTrue(vector is VectorSource)
        assertEquals(mapOf("url" to "mapbox://a", "tilejson" to "2.1.0", "tiles" to listOf("t/{z}"), "bounds" to listOf(-1.0, -2.0, 3.0, 4.0),
            "scheme" to Scheme.TMS, "minzoom" to 2, "maxzoom" to 14, "attribution" to "OSM"), vector!!.properties)
        val raster = SourcePropertyConverter.convertSource("r", mapOf("type" to "raster", "url" to "u"))
        // With no tiles list, none of the tile fields are set, so the raster source carries only
        // its url.
        assertTrue(raster is RasterSource && raster.properties == mapOf("url" to "u"))
        assertTrue(SourcePropertyConverter.convertSource("d", mapOf("type" to "raster-dem", "tiles" to listOf("t"))) is RasterDemSource)
        // Image corners keep their list shape, with integers widened to doubles.
        val image = SourcePropertyConverter.convertSource("i", mapOf("type" to "image", "url" to "u", "coordinates" to listOf(listOf(1, 2))))
        assertTrue(image is ImageSource && image.properties == mapOf("url" to "u", "coordinates" to listOf(listOf(1.0, 2.0))))
    }

    @Test
    fun geoJsonDataIsTextAsGivenOrAFeatureCollectionMap() {
        val collection = mapOf("type" to "FeatureCollection", "features" to listOf<Any>())
        val fromMap = SourcePropertyConverter.convertSource("g", mapOf("type" to "geojson", "data" to collection, "cluster" to true,
            "clusterRadius" to 30, "maxZoom" to 12, "tolerance" to 0.5))!!
        // Map data is serialised as FeatureCollection JSON. clusterRadius and maxZoom become
        // Longs, and maxZoom is stored under the lower-case key "maxzoom".
        assertEquals(mapOf("data" to FeatureCollection.fromFeatures(listOf()).toJson(), "cluster" to true, "clusterRadius" to 30L,
            "maxzoom" to 12L, "tolerance" to 0.5), fromMap.properties)
        // String data, such as a URL, is stored as given.
        assertEquals("https://x/y.geojson", SourcePropertyConverter.convertSource("t", mapOf("type" to "geojson", "data" to "https://x/y.geojson"))!!.properties["data"])
    }

    @Test
    fun unknownOrMissingSourceTypesGiveNoSourceAndAnUnknownSchemeThrows() {
        // The source type must match exactly, so "Vector" gives null, as does a missing type.
        assertNull(SourcePropertyConverter.convertSource("x", mapOf("type" to "Vector")))
        assertNull(SourcePropertyConverter.convertSource("x", mapOf("url" to "u")))
        assertThrows(IllegalArgumentException::class.java) {
            // The scheme name must match the enum's case: "tms" throws where "TMS" works.
            SourcePropertyConverter.convertSource("x", mapOf("type" to "vector", "tiles" to listOf("t"), "scheme" to "tms"))
        }
    }

    /** Each style-spec name that a layer type has, from its setters: circleStrokeWidth is circle-stroke-width. */
    private fun names(layer: Layer) = layer.javaClass.declaredMethods.filter { it.parameterTypes.singleOrNull() == Expression::class.java }
        .map { method -> method.name.replace(Regex("[A-Z]")) { "-" + it.value.lowercase() } } + "visibility"

    @Test
    fun everyLayerPropertyReachesTheSetterOfItsOwnNameAndOthersArePassedOver() {
        // Each sample layer is paired with its converter. The cast inside each lambda lets the
        // loop treat all six types alike.
        val converters = listOf<Pair<Layer, (Any, Layer) -> Unit>>(
            CircleLayer("c", "s") to { p, l -> LayerPropertyConverter.interpretCircleLayerProperties(p, l as CircleLayer) },
            LineLayer("l", "s") to { p, l -> LayerPropertyConverter.interpretLineLayerProperties(p, l as LineLayer) },
            SymbolLayer("y", "s") to { p, l -> LayerPropertyConverter.interpretSymbolLayerProperties(p, l as SymbolLayer) },
            FillLayer("f", "s") to { p, l -> LayerPropertyConverter.interpretFillLayerProperties(p, l as FillLayer) },
            RasterLayer("r", "s") to { p, l -> LayerPropertyConverter.interpretRasterLayerProperties(p, l as RasterLayer) },
            HillshadeLayer("h", "s") to { p, l -> LayerPropertyConverter.interpretHillShadeLayerProperties(p, l as HillshadeLayer) },
        )
        for ((layer, interpret) in converters) {
            // Each name gets a get expression of its own name, so a value that reached the wrong
            // setter would show up as a mismatch.
            val properties = names(layer).associateWith { "[\"get\",\"$it\"]" }
            // "heatmap-radius" belongs to none of these six types, so the equality check below
            // also proves that it was passed over.
            interpret(properties + ("heatmap-radius" to "3"), layer)
            assertEquals(properties, layer.properties.mapValues { it.value.toString() })
        }
    }
}
