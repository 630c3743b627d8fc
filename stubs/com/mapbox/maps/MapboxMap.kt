// Stands in for the Mapbox Maps SDK's map: it renders nothing, but keeps the camera and the style and works out
// positions in Web Mercator, with 512-pixel tiles, over the view's size. Bearing and pitch are kept, not projected.
package com.mapbox.maps

import android.view.View
import com.mapbox.bindgen.Expected
import com.mapbox.geojson.CoordinateContainer
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.GeometryCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.extension.observable.eventdata.CameraChangedEventData
import com.mapbox.maps.extension.observable.eventdata.MapIdleEventData
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.plugin.delegates.listeners.OnCameraChangeListener
import com.mapbox.maps.plugin.delegates.listeners.OnMapIdleListener
import com.mapbox.maps.plugin.gestures.OnMapClickListener
import com.mapbox.maps.plugin.gestures.OnMapLongClickListener
import com.mapbox.maps.plugin.gestures.OnMoveListener
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.pow
import kotlin.math.sinh
import kotlin.math.tan

/** The world's width and height in pixels at [zoom], 512-pixel tiles over 2^zoom of them across. */
private fun worldSize(zoom: Double) = 512 * 2.0.pow(zoom)

/** The map's pixel of [point] at [zoom], with the world's top left corner at 0, 0. */
internal fun worldPixel(point: Point, zoom: Double): ScreenCoordinate {
    val worldSize = worldSize(zoom)
    val y = (1 - ln(tan(PI / 4 + point.latitude() * PI / 360)) / PI) / 2
    return ScreenCoordinate((point.longitude() + 180) / 360 * worldSize, y * worldSize)
}

internal fun fromWorldPixel(pixel: ScreenCoordinate, zoom: Double): Point {
    val worldSize = worldSize(zoom)
    val latitude = atan(sinh(PI * (1 - 2 * pixel.y / worldSize))) * 180 / PI
    return Point.fromLngLat(pixel.x / worldSize * 360 - 180, latitude)
}

/** The centre and the largest zoom (22 at most) that show [points] inside [size] less [padding]. */
internal fun fitCamera(points: List<Point>, padding: EdgeInsets, bearing: Double?, pitch: Double?, size: Size): CameraOptions {
    val pixels = points.map { worldPixel(it, 0.0) }
    val minX = pixels.minOf { it.x }
    val maxX = pixels.maxOf { it.x }
    val minY = pixels.minOf { it.y }
    val maxY = pixels.maxOf { it.y }
    val zoom = minOf(
        log2((size.width - padding.left - padding.right) / (maxX - minX)),
        log2((size.height - padding.top - padding.bottom) / (maxY - minY)),
        22.0,
    )
    // The padded area's centre lies (left - right) / 2, (top - bottom) / 2 off the view's; the points' centre goes there.
    val scale = 2.0.pow(zoom)
    val center = ScreenCoordinate(
        (minX + maxX) / 2 * scale - (padding.left - padding.right) / 2,
        (minY + maxY) / 2 * scale - (padding.top - padding.bottom) / 2,
    )
    return CameraOptions(fromWorldPixel(center, zoom), null, zoom, bearing, pitch)
}

class MapboxMap internal constructor(private val view: View, initialCamera: CameraOptions?) {
    var cameraState = CameraState(Point.fromLngLat(0.0, 0.0), EdgeInsets(0.0, 0.0, 0.0, 0.0), 0.0, 0.0, 0.0)
        private set
    private var bounds: CameraBoundsOptions? = null
    private var style: Style? = null
    private val cameraChangeListeners = mutableListOf<OnCameraChangeListener>()
    private val idleListeners = mutableListOf<OnMapIdleListener>()
    internal val clickListeners = mutableListOf<OnMapClickListener>()
    internal val longClickListeners = mutableListOf<OnMapLongClickListener>()
    internal val moveListeners = mutableListOf<OnMoveListener>()

    init {
        initialCamera?.let { setCamera(it) }
    }

    fun getSize() = Size(view.width.toFloat(), view.height.toFloat())

    fun getStyle() = style

    fun loadStyleJson(styleJson: String, onStyleLoaded: Style.OnStyleLoaded) = loadStyle(Style("", styleJson), onStyleLoaded)

    /** There is no network here: a style from a URI holds no layers. */
    fun loadStyleUri(styleUri: String, onStyleLoaded: Style.OnStyleLoaded) = loadStyle(Style(styleUri, null), onStyleLoaded)

    private fun loadStyle(style: Style, onStyleLoaded: Style.OnStyleLoaded) {
        this.style = style
        onStyleLoaded.onStyleLoaded(style)
    }

    /** Applies what [cameraOptions] sets, within the bounds, then tells the camera-change and the idle listeners. */
    fun setCamera(cameraOptions: CameraOptions) {
        val limits = bounds
        val area = limits?.bounds?.takeUnless { it.infiniteBounds }
        val center = cameraOptions.center ?: cameraState.center
        cameraState = CameraState(
            if (area == null) center else Point.fromLngLat(
                clamp(center.longitude(), area.southwest.longitude(), area.northeast.longitude()),
                clamp(center.latitude(), area.southwest.latitude(), area.northeast.latitude()),
            ),
            cameraOptions.padding ?: cameraState.padding,
            clamp(cameraOptions.zoom ?: cameraState.zoom, limits?.minZoom, limits?.maxZoom),
            cameraOptions.bearing ?: cameraState.bearing,
            clamp(cameraOptions.pitch ?: cameraState.pitch, limits?.minPitch, limits?.maxPitch),
        )
        val now = System.currentTimeMillis()
        cameraChangeListeners.toList().forEach { it.onCameraChanged(CameraChangedEventData(now)) }
        idleListeners.toList().forEach { it.onMapIdle(MapIdleEventData(now)) }
    }

    private fun clamp(value: Double, min: Double?, max: Double?) = minOf(max ?: value, maxOf(min ?: value, value))

    /** Later cameras keep within these zoom and pitch ranges, and their centre within its bounds. */
    fun setBounds(options: CameraBoundsOptions) {
        bounds = options
    }

    fun pixelForCoordinate(coordinate: Point): ScreenCoordinate {
        val pixel = worldPixel(coordinate, cameraState.zoom)
        val center = worldPixel(cameraState.center, cameraState.zoom)
        return ScreenCoordinate(pixel.x - center.x + view.width / 2.0, pixel.y - center.y + view.height / 2.0)
    }

    internal fun coordinateForPixel(pixel: ScreenCoordinate): Point {
        val center = worldPixel(cameraState.center, cameraState.zoom)
        return fromWorldPixel(ScreenCoordinate(pixel.x - view.width / 2.0 + center.x, pixel.y - view.height / 2.0 + center.y), cameraState.zoom)
    }

    fun pixelsForCoordinates(coordinates: List<Point>) = coordinates.map { pixelForCoordinate(it) }

    /** Moves what the map shows by [offset] pixels, so that the centre goes the other way. */
    internal fun moveBy(offset: ScreenCoordinate) = setCamera(
        CameraOptions.Builder().center(coordinateForPixel(ScreenCoordinate(view.width / 2.0 - offset.x, view.height / 2.0 - offset.y))).build()
    )

    /** The view's south-west and north-east corners under [cameraOptions], the longitudes not wrapped. */
    fun coordinateBoundsForCameraUnwrapped(cameraOptions: CameraOptions): CoordinateBounds {
        val zoom = cameraOptions.zoom ?: cameraState.zoom
        val center = worldPixel(cameraOptions.center ?: cameraState.center, zoom)
        return CoordinateBounds(
            fromWorldPixel(ScreenCoordinate(center.x - view.width / 2.0, center.y + view.height / 2.0), zoom),
            fromWorldPixel(ScreenCoordinate(center.x + view.width / 2.0, center.y - view.height / 2.0), zoom),
            false,
        )
    }

    fun cameraForCoordinateBounds(bounds: CoordinateBounds, padding: EdgeInsets, bearing: Double?, pitch: Double?) =
        cameraForCoordinates(listOf(bounds.southwest, bounds.northeast), padding, bearing, pitch)

    fun cameraForCoordinates(coordinates: List<Point>, padding: EdgeInsets, bearing: Double?, pitch: Double?) =
        fitCamera(coordinates, padding, bearing, pitch, getSize())

    fun getMetersPerPixelAtLatitude(latitude: Double) =
        cos(latitude * PI / 180) * 2 * PI * 6378137.0 / worldSize(cameraState.zoom)

    /** Nothing is cached here to release. */
    fun reduceMemoryUse() {}

    fun addOnCameraChangeListener(listener: OnCameraChangeListener) = cameraChangeListeners.add(listener)
    fun removeOnCameraChangeListener(listener: OnCameraChangeListener) = cameraChangeListeners.remove(listener)
    fun addOnMapIdleListener(listener: OnMapIdleListener) = idleListeners.add(listener)
    fun removeOnMapIdleListener(listener: OnMapIdleListener) = idleListeners.remove(listener)

    /**
     * Answers, topmost layer first, the features of the GeoJSON sources behind the asked layers that have a
     * coordinate inside the box.
     */
    fun queryRenderedFeatures(
        geometry: RenderedQueryGeometry,
        options: RenderedQueryOptions,
        callback: (Expected<String, List<QueriedFeature>>) -> Unit,
    ) {
        val box = geometry.screenBox
        val style = style
        val features = style?.layers.orEmpty().reversed().filter { options.layerIds?.contains(it.layerId) ?: true }.flatMap { layer ->
            val data = (style?.sources?.get(layer.sourceId) as? GeoJsonSource)?.properties?.get("data") as? String
            val collection = data?.takeIf { it.startsWith("{") }?.let { FeatureCollection.fromJson(it).features() }
            collection.orEmpty().filter { feature ->
                points(feature.geometry()).map { pixelForCoordinate(it) }
                    .any { it.x in box.min.x..box.max.x && it.y in box.min.y..box.max.y }
            }
        }
        callback(Expected(features.map { QueriedFeature(it) }))
    }

    private fun points(geometry: Any?): List<Point> = when (geometry) {
        is Point -> listOf(geometry)
        is GeometryCollection -> geometry.geometries().flatMap { points(it) }
        is CoordinateContainer<*> -> points(geometry.coordinates())
        is List<*> -> geometry.flatMap { points(it) }
        else -> emptyList()
    }
}
