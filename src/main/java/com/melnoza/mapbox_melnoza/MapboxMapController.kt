/*
 * Hosts a Mapbox MapView inside a Flutter platform view and connects it to Dart over one
 * MethodChannel. Calls from Dart arrive in onMethodCall, which dispatches on the method name to
 * camera, style, layer, source, view annotation and snapshot operations and answers through
 * returnResult. Map events travel the other way: camera changes, move starts, idle, style load,
 * clicks and annotation taps are packed into maps and sent with invokeMethod. The layer ids
 * registered with enableInteraction are the shared state that click and long-click hit tests
 * search. Lifecycle callbacks and dispose drive the MapView's start, stop and destroy.
 */
package com.melnoza.mapbox_melnoza

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraBoundsOptions
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CameraState
import com.mapbox.maps.Image
import com.mapbox.maps.MapInitOptions
import com.mapbox.maps.MapSnapshotOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxLogger
import com.mapbox.maps.RenderedQueryGeometry
import com.mapbox.maps.RenderedQueryOptions
import com.mapbox.maps.ScreenBox
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.maps.SnapshotOverlayOptions
import com.mapbox.maps.Snapshotter
import com.mapbox.maps.Style
import com.mapbox.maps.ViewAnnotationAnchor
import com.mapbox.maps.bitmap
import com.mapbox.maps.toCameraOptions
import com.mapbox.maps.extension.localization.localizeLabels
import com.mapbox.maps.extension.observable.eventdata.CameraChangedEventData
import com.mapbox.maps.extension.observable.eventdata.MapIdleEventData
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.CircleLayer
import com.mapbox.maps.extension.style.layers.generated.FillLayer
import com.mapbox.maps.extension.style.layers.generated.HillshadeLayer
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.RasterLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.getLayerAs
import com.mapbox.maps.extension.style.layers.properties.generated.ProjectionName
import com.mapbox.maps.extension.style.projection.generated.Projection
import com.mapbox.maps.extension.style.projection.generated.setProjection
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.ImageSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import com.mapbox.maps.extension.style.sources.updateImage
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.camera
import com.mapbox.maps.plugin.delegates.listeners.OnCameraChangeListener
import com.mapbox.maps.plugin.delegates.listeners.OnMapIdleListener
import com.mapbox.maps.plugin.gestures.OnMapClickListener
import com.mapbox.maps.plugin.gestures.OnMapLongClickListener
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.mapbox.maps.plugin.gestures.addOnMapLongClickListener
import com.mapbox.maps.plugin.gestures.addOnMoveListener
import com.mapbox.maps.plugin.gestures.removeOnMapClickListener
import com.mapbox.maps.plugin.gestures.removeOnMapLongClickListener
import com.mapbox.maps.plugin.scalebar.scalebar
import com.mapbox.maps.viewannotation.viewAnnotationOptions

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.localization.LocalizationPlugin
import io.flutter.plugin.platform.PlatformView

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.Locale

/**
 * One instance per embedded map. It is its own method-call handler, style-load callback, click,
 * long-click, idle, camera-change and move listener, and lifecycle observer, so every registration
 * in init passes this and dispose undoes them. cameraBoundsOptions is used only once, in init.
 * textureView decides whether stopping arms the simulated-tap path in onStart. chinaWorldView
 * decides whether boundary layers are filtered each time a style loads.
 */
class MapboxMapController(
    context: Context,
    internal val methodChannel: MethodChannel,
    private val mapInitOptions: MapInitOptions,
    cameraBoundsOptions: CameraBoundsOptions?,
    private val flutterAssets: FlutterPlugin.FlutterAssets,
    private val chinaWorldView:Boolean,
    lifecycleProvider: MapboxMelnozaPlugin.LifecycleProvider,
    private val textureView: Boolean,
) : PlatformView, MethodChannel.MethodCallHandler,
    Style.OnStyleLoaded,
    OnMapClickListener,
    OnMapLongClickListener,
    OnMapIdleListener,
    OnCameraChangeListener,
    OnMoveListenerAdapter,
    DefaultLifecycleObserver {

    /**
     * Built from mapInitOptions at construction. Kotlin runs property initializers and init blocks
     * in source order, so this view already exists when the init block further down registers
     * listeners on it.
     */
    internal val mapView = MapView(context, mapInitOptions)
    /**
     * Set by the first dispose call, so later calls return at once and teardown runs only once.
     */
    private var disposed = false
    /**
     * Set in onStop, and true only when textureView is true. onStart reads it to decide whether to
     * inject a tap. onMapClick clears it and swallows that tap instead of reporting it to Dart.
     */
    private var mapOnBackgrounding = false
    /**
     * Layer ids added with enableInteraction set to true. Only these layers are searched by
     * requestFirstFeatureOnLayers. A HashSet, so adding the same id twice keeps one entry, and
     * style#removeLayer removes the id again.
     */
    private val interactiveFeatureLayerIds: MutableSet<String> = HashSet()

    /**
     * Flutter embeds whatever view this returns, here the MapView itself.
     */
    override fun getView(): View {
        return mapView
    }

    /**
     * Called through the lifecycle observer that init registers. The MapView is started first, so
     * the synthetic events below reach a running map.
     */
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        mapView.onStart()
        // Only true after an onStop in texture-view mode with no click seen since.
        if (mapOnBackgrounding) {
            // Simulated tap; onMapClick consumes it and clears mapOnBackgrounding
            val buttonDownTime = SystemClock.uptimeMillis()
            // Both events are at screen position (0, 0) with no meta state. The up event is
            // stamped 100 ms after the down event, so the pair reads as a short tap.
            val downEvent: MotionEvent = MotionEvent.obtain(
                buttonDownTime,
                buttonDownTime,
                MotionEvent.ACTION_DOWN,
                0f, 0f, 0
            )
            val upEvent: MotionEvent = MotionEvent.obtain(
                buttonDownTime + 100,
                buttonDownTime + 100,
                MotionEvent.ACTION_UP,
                0f, 0f, 0
            )
            // Delivered straight to the MapView's touch handling, down before up. The gesture code
            // then reports a click to onMapClick.
            mapView.onTouchEvent(downEvent)
            mapView.onTouchEvent(upEvent)
            // MotionEvent.obtain takes events from a shared pool, so both are returned with
            // recycle once dispatched.
            downEvent.recycle()
            upEvent.recycle()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        mapView.onStop()
        // Arms the simulated-tap path only for texture-view maps. With textureView false the flag
        // is reset to false here.
        mapOnBackgrounding =
            textureView
    }

    /**
     * Tears the map down when Flutter drops the platform view. The channel handler is cleared
     * first, so later Dart calls no longer reach a map that is being destroyed. Then the listeners
     * registered in init are removed, child views (view annotations) are dropped, memory use is
     * reduced, and the MapView is stopped and destroyed. Finally the interactive layer set is
     * emptied.
     */
    override fun dispose() {
        if (disposed) {
            return
        }
        disposed = true
        methodChannel.setMethodCallHandler(null)
        mapView.getMapboxMap().removeOnMapIdleListener(this)
        mapView.getMapboxMap().removeOnMapClickListener(this)
        mapView.getMapboxMap().removeOnMapLongClickListener(this)
        mapView.getMapboxMap().removeOnCameraChangeListener(this)
        mapView.removeAllViews()
        mapView.getMapboxMap().reduceMemoryUse()
        mapView.onStop()
        mapView.onDestroy()
        interactiveFeatureLayerIds.clear()
    }

    /**
     * Order of setup: the lifecycle observer is added if the provider has a lifecycle, then the
     * channel handler, then the style load (which calls back onStyleLoaded), then the event
     * listeners. If bounds were passed, they are applied last.
     */
    init {
        lifecycleProvider.getLifecycle()?.addObserver(this)
        methodChannel.setMethodCallHandler(this)
        // The double bang throws during construction if the init options carry no style URI.
        val styleUri: String = mapInitOptions.styleUri!!
        setStyleString(styleUri)
        mapView.getMapboxMap().addOnMapClickListener(this)
        mapView.getMapboxMap().addOnMapLongClickListener(this)
        mapView.getMapboxMap().addOnMapIdleListener(this)
        mapView.getMapboxMap().addOnCameraChangeListener(this)
        mapView.getMapboxMap().addOnMoveListener(this)
        cameraBoundsOptions?.let { mapView.getMapboxMap().setBounds(it) }
    }

    /**
     * Sends the full camera state as "camera#update" on every camera change event.
     * Convert.fromCameraState builds the payload.
     */
    override fun onCameraChanged(eventData: CameraChangedEventData) {
        val cameraState: CameraState = mapView.getMapboxMap().cameraState
        val data = Convert.fromCameraState(cameraState)
        methodChannel.invokeMethod("camera#update", data)
    }

    /**
     * Sends the camera state as "camera#onMoveStarted" when a move gesture begins. The other move
     * callbacks come from the OnMoveListenerAdapter defaults.
     */
    override fun onMoveBegin(detector: MoveGestureDetector) {
        val cameraState: CameraState = mapView.getMapboxMap().cameraState
        val data = Convert.fromCameraState(cameraState)
        methodChannel.invokeMethod("camera#onMoveStarted", data)
    }

    /**
     * Puts a filter on the country and region boundary line layers. A feature's "worldview"
     * property is matched against the literal formed by joining c and n, and the expression yields
     * true on a match and false otherwise.
     */
    private fun setWorldView(style: Style) {
        val c = 'C'
        val n = 'N'
        val china = Expression.literal(c.toString() + n)
        val filter = Expression.match(
            Expression.get("worldview"),
            Expression.all(china),
            Expression.literal(true),
            Expression.literal(false)
        )
        val mapLayers = style.styleLayers
        var layerId: String
        // Walks every layer in the current style and compares its id with the five fixed boundary
        // ids. Styles without those layers are left unchanged.
        for (i in mapLayers.indices) {
            layerId = mapLayers[i].id
            if (layerId == "admin-0-boundary" ||
                layerId == "admin-1-boundary" ||
                layerId == "admin-0-boundary-disputed" ||
                layerId == "admin-1-boundary-bg" ||
                layerId == "admin-0-boundary-bg"
            ) {
                // getLayerAs returns null when the layer is not a LineLayer, and the safe call
                // then skips the filter.
                val lineLayer: LineLayer? =
                    style.getLayerAs<LineLayer>(layerId)
                lineLayer?.filter(filter)
            }
        }
    }

    /**
     * Reads only the "scaleBar" entry of the options. A missing or non-map entry leaves the scale
     * bar unchanged.
     */
    private fun setOrnamentOptions(options: Map<String, Any?>) {
        (options["scaleBar"] as? Map<String, Any?>)?.let { scaleBarArgs ->
            val position = scaleBarArgs["position"] as? String
            val scaleBarPlugin = mapView.scalebar
                // Maps the four corner names to Gravity flags. Any other value, including a
                // missing one, keeps the scale bar's current position.
                val gravity = when (position) {
                    "topLeft" -> Gravity.TOP or Gravity.LEFT
                    "topRight" -> Gravity.TOP or Gravity.RIGHT
                    "bottomLeft" -> Gravity.BOTTOM or Gravity.LEFT
                    "bottomRight" -> Gravity.BOTTOM or Gravity.RIGHT
                    else -> mapView.scalebar.position
                }
            scaleBarPlugin.position = gravity

            (scaleBarArgs["margins"] as? Map<String, Any?>)?.let { margins ->
                val offsetX = (margins["x"] as? Double) ?: 0.0
                // The x margin goes to the left or right margin depending on the corner. For
                // example, "bottomRight" with x 8.0 sets marginRight to 8. An unknown or missing
                // position applies no margin. A value not sent as a Double is read as 0.0.
                when (position) {
                    "topLeft" -> mapView.scalebar.marginLeft = offsetX.toFloat()
                    "topRight" -> mapView.scalebar.marginRight = offsetX.toFloat()
                    "bottomLeft" -> mapView.scalebar.marginLeft = offsetX.toFloat()
                    "bottomRight" -> mapView.scalebar.marginRight = offsetX.toFloat()
                }
                // The y margin goes to the top margin for top corners and the bottom margin for
                // bottom corners. For example, "bottomRight" with y 16.0 sets marginBottom to 16.
                val offsetY = (margins["y"] as? Double) ?: 0.0
                when (position) {
                    "topLeft" -> mapView.scalebar.marginTop = offsetY.toFloat()
                    "topRight" -> mapView.scalebar.marginTop = offsetY.toFloat()
                    "bottomLeft" -> mapView.scalebar.marginBottom = offsetY.toFloat()
                    "bottomRight" -> mapView.scalebar.marginBottom = offsetY.toFloat()
                }
            }

            // Applied only when present as a Boolean, so leaving the key out keeps the current
            // unit setting.
            val isMetricUnits = (scaleBarArgs["isMetricUnits"] as? Boolean)
            if (isMetricUnits != null) {
                mapView.scalebar
                    .isMetricUnits = isMetricUnits
            }
        }
    }

    /**
     * Decides how a style string is loaded from its first characters. Every load passes this as
     * the style-loaded callback, so onStyleLoaded runs after each successful load.
     */
    private fun setStyleString(styleString: String) {
        when {
            // An empty string only prints a message. No style is loaded and onStyleLoaded is not
            // reached from this call.
            styleString.isEmpty() -> {
                println("setStyleString - string empty or null")
            }
            // Text starting with a brace or bracket is treated as inline style JSON, not as a
            // location.
            styleString.startsWith("{") or styleString.startsWith("[") -> {
                mapView.getMapboxMap().loadStyleJson(styleString, this)
            }
            styleString.startsWith("/") -> {
                // Absolute path
                mapView.getMapboxMap().loadStyleUri("file://$styleString", this)
            }
            // These schemes go to loadStyleUri unchanged.
            styleString.startsWith("http://") or
                    styleString.startsWith("https://") or
                    styleString.startsWith("mapbox://") -> {
                // Probably a URL
                mapView.getMapboxMap().loadStyleUri(styleString, this)
            }
            else -> {
                // Relative path
                val key = flutterAssets.getAssetFilePathByName(styleString)
                // Anything else is taken as a Flutter asset name, resolved to its packaged path
                // through flutterAssets, and loaded with the asset scheme.
                mapView.getMapboxMap().loadStyleUri("asset://$key", this)
            }
        }
    }

    /**
     * Runs after each style load, from init or from map#setStyle. It filters boundaries when
     * requested, relabels the map in the device's default locale, and only then tells Dart the
     * style is ready.
     */
    override fun onStyleLoaded(style: Style) {
        if(chinaWorldView){
            setWorldView(style)
        }
        style.localizeLabels(Locale.getDefault())
        methodChannel.invokeMethod("map#onStyleLoaded", null)
    }

    /**
     * Dispatches on the method name. Most branches reply synchronously through returnResult.
     * Snapshot branches reply later from their callbacks. map#queryRenderedFeatures replies null
     * at once and sends its data later as a separate channel call.
     */
    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        when (methodCall.method) {
            "map#getCurrentStyle" -> {
                // Replies with the loaded style's URI, or null while no style is loaded.
                val style = mapView.getMapboxMap().getStyle()
                if (style == null) {
                    returnResult(result,null)
                }else{
                    returnResult(result,style.styleURI)
                }
            }
            "map#matchMapLanguageWithDeviceDefault" -> {
                // Relabels to the device's default locale when a style is loaded. It replies null
                // in either case.
                val style = mapView.getMapboxMap().getStyle()
                if (style != null) {
                    style.localizeLabels(Locale.getDefault())
                }
                returnResult( result,null)
            }
            "map#toScreenLocation" -> {
                val screenLocation = HashMap<String, Any>()
                // A missing longitude or latitude is taken as 0.0, so the reply is still a pixel
                // position rather than an error.
                val longitude = methodCall.argument<Double>("longitude") ?: 0.0
                val latitude =  methodCall.argument<Double>("latitude")  ?: 0.0
                val coordinate: ScreenCoordinate = mapView.getMapboxMap().pixelForCoordinate(Point.fromLngLat(longitude, latitude))
                screenLocation["x"] = coordinate.x
                screenLocation["y"] = coordinate.y
                returnResult( result, screenLocation)
            }
            "map#toScreenLocationBatch" -> {
                // The input is a flat array of latitude, longitude pairs, so it must hold an even
                // number of values. A missing array gets an empty list back.
                val coordinates = methodCall.argument<DoubleArray>("coordinates")
                if (coordinates == null) {
                    returnResult( result,ArrayList<Any>())
                    return
                }
                val pointArr: MutableList<Point> = ArrayList()
                val data = ArrayList<Double>()
                run {
                    var i = 0
                    val len = coordinates.size
                    // Steps two values at a time and swaps the order for Point.fromLngLat. For
                    // example, [10.0, 20.0, 11.0, 21.0] gives the points (lng 20, lat 10) and (lng
                    // 21, lat 11).
                    while (i < len) {
                        val point =
                            Point.fromLngLat(coordinates[i + 1], coordinates[i])
                        pointArr.add(point)
                        i = i + 2
                    }
                }
                val coordinateArr: List<ScreenCoordinate> =
                    mapView.getMapboxMap().pixelsForCoordinates(pointArr)
                // Flattens the pixels back into [x0, y0, x1, y1, ...], in the same order as the
                // input pairs.
                for (i in coordinateArr.indices) {
                    val coordinate = coordinateArr[i]
                    data.add(coordinate.x)
                    data.add(coordinate.y)
                }
                returnResult( result, data)
            }
            "map#queryRenderedFeatures" -> {
                // Without layerIds the call replies null at once and no query is made.
                val layerIds = methodCall.argument<List<String>>("layerIds")
                    ?: return returnResult(result, null)
                val size = mapView.getMapboxMap().getSize()
                val options =
                    RenderedQueryOptions(layerIds, null)
                // The query box covers the whole map view, from (0, 0) to its width and height in
                // pixels.
                val displaySize = ScreenBox(
                    ScreenCoordinate(0.0, 0.0),
                    ScreenCoordinate(size.width.toDouble(), size.height.toDouble())
                )
                val geometry = RenderedQueryGeometry(displaySize)
                // Asynchronous. The ids of matched features are collected, features without an id
                // are dropped, and the list is sent as "map#queryRenderedFeaturesResult". A failed
                // query sends an empty list.
                mapView.getMapboxMap().queryRenderedFeatures(geometry, options) { expected ->
                    val data = ArrayList<String>()
                    if (expected.isValue) {
                        expected.value?.map { it.feature.id() }?.filterNotNull()
                            ?.let { data.addAll(it) }
                    }
                    methodChannel.invokeMethod("map#queryRenderedFeaturesResult", data)
                }
                // Replies null before the query finishes. Dart receives the feature ids only
                // through the channel call above.
                returnResult( result, null)
            }
            "map#getVisibleRegion" -> {
                val visibleRegion = HashMap<String, Any>()
                // Converts the live camera state to options and asks for the bounds it shows. The
                // unwrapped variant can return longitudes outside -180 to 180 when the view spans
                // the antimeridian.
                val cameraPosition: CameraOptions = mapView.getMapboxMap().cameraState.toCameraOptions()
                val bounds =
                    mapView.getMapboxMap().coordinateBoundsForCameraUnwrapped(cameraPosition)
                // Each corner is sent as a two-element list with latitude first, then longitude.
                visibleRegion["sw"] = listOf(bounds.southwest.latitude(), bounds.southwest.longitude())
                visibleRegion["ne"] = listOf(bounds.northeast.latitude(), bounds.northeast.longitude())
                returnResult( result, visibleRegion)
            }
            "camera#getCurrentCameraState" -> {
                val cameraPosition: CameraState = mapView.getMapboxMap().cameraState
                returnResult( result, Convert.fromCameraState(cameraPosition))
            }
            "camera#setCamera" -> {
                // Applies the camera at once, without animation. A missing "camera" argument makes
                // the double bang throw.
                val updateCameraArg = methodCall.argument<Any>("camera")!!
                val updateCameraOptions = Convert.toCameraOptions(updateCameraArg)
                mapView.getMapboxMap().setCamera(updateCameraOptions)
                returnResult(result,null)
            }
            "camera#pitchBy" -> {
                // pitch is required, and any numeric type is accepted and widened to Double.
                val pitchOffset = (methodCall.argument<Number>("pitch")!!).toDouble()
                val cameraAnimationsPlugin = mapView.camera
                val pitchOption = MapAnimationOptions.Builder()
                // duration and delay are integer milliseconds and become the animation's duration
                // and start delay. When either is absent, the builder's default for it stays in
                // place.
                methodCall.argument<Int>("duration")?.let { pitchOption.duration(it.toLong()) }
                methodCall.argument<Int>("delay")?.let { pitchOption.startDelay(it.toLong()) }
                cameraAnimationsPlugin.pitchBy(pitchOffset,pitchOption.build())
                returnResult(result,null)
            }
            "camera#rotateBy" -> {
                // Both screen coordinates are required. Convert.toScreenCoordinate returning null
                // for either makes the double bang throw.
                val start: Any? = methodCall.argument("screenCoordinateFirst")
                val end: Any? = methodCall.argument("screenCoordinateEnd")
                val cameraAnimationsPlugin = mapView.camera
                val screenCoordinateFirst = Convert.toScreenCoordinate(start)!!
                val screenCoordinateEnd: ScreenCoordinate = Convert.toScreenCoordinate(end)!!
                val rotateOption = MapAnimationOptions.Builder()
                methodCall.argument<Int>("duration")?.let { rotateOption.duration(it.toLong()) }
                methodCall.argument<Int>("delay")?.let { rotateOption.startDelay(it.toLong()) }
                cameraAnimationsPlugin.rotateBy( screenCoordinateFirst, screenCoordinateEnd,  rotateOption.build())
                returnResult(result,null)
            }
            "camera#moveBy" -> {
                val offsetPoint = methodCall.argument<Any>("screenCoordinate")
                val cameraAnimationsPlugin = mapView.camera
                // The offset is required and handed to moveBy as a screen coordinate.
                val screenCoordinateOffsetPoint: ScreenCoordinate = Convert.toScreenCoordinate(offsetPoint)!!
                val moveOption = MapAnimationOptions.Builder()
                methodCall.argument<Int>("duration")?.let { moveOption.duration(it.toLong()) }
                methodCall.argument<Int>("delay")?.let { moveOption.startDelay(it.toLong()) }
                cameraAnimationsPlugin.moveBy( screenCoordinateOffsetPoint,  moveOption.build())
                returnResult(result,null)
            }
            "camera#scaleBy" -> {
                // scale is required. The anchor coordinate may be null and is passed through as
                // null.
                val scaleOffset = (methodCall.argument<Number>("scale")!!).toDouble()
                val screenCoordinateScaleBy = methodCall.argument<Any>("screenCoordinate")
                val cameraAnimationsPlugin = mapView.camera
                val screenCoordinateBy: ScreenCoordinate? = Convert.toScreenCoordinate(screenCoordinateScaleBy)
                val scaleOption = MapAnimationOptions.Builder()
                methodCall.argument<Int>("duration")?.let { scaleOption.duration(it.toLong()) }
                methodCall.argument<Int>("delay")?.let { scaleOption.startDelay(it.toLong()) }
                cameraAnimationsPlugin.scaleBy( scaleOffset,  screenCoordinateBy,  scaleOption.build())
                returnResult(result,null)
            }
            "camera#easeTo" -> {
                // Parses the target camera with the same Convert.toCameraOptions used by
                // camera#setCamera, then animates to it with easeTo.
                val easeArg = methodCall.argument<Any>("cameraUpdate")!!
                val easeCamera = Convert.toCameraOptions(easeArg)
                val cameraAnimationsPlugin = mapView.camera
                val easeToCameraOption = MapAnimationOptions.Builder()
                methodCall.argument<Int>("duration")?.let { easeToCameraOption.duration(it.toLong()) }
                methodCall.argument<Int>("delay")?.let { easeToCameraOption.startDelay(it.toLong()) }
                cameraAnimationsPlugin.easeTo( easeCamera,  easeToCameraOption.build())
                returnResult(result,null)
            }
            "camera#flyTo" -> {
                // Same argument handling as camera#easeTo, but animates with flyTo.
                val flyArg = methodCall.argument<Any>("cameraUpdate")!!
                val cameraOptions = Convert.toCameraOptions(flyArg)
                val cameraAnimationsPlugin = mapView.camera
                val flyToCameraOption = MapAnimationOptions.Builder()
                methodCall.argument<Int>("duration")?.let { flyToCameraOption.duration(it.toLong()) }
                methodCall.argument<Int>("delay")?.let { flyToCameraOption.startDelay(it.toLong()) }
                cameraAnimationsPlugin.flyTo( cameraOptions, flyToCameraOption.build())
                returnResult(result,null)
            }
            "map#setStyle" -> {
                // A missing style argument is ignored, and the call still replies null. A style
                // string goes through the same prefix rules as the initial style.
                val newStyleString = methodCall.argument<String>("style")
                if (newStyleString != null) {
                    setStyleString(newStyleString)
                }
                returnResult(result,null)
            }
            "map#setMapLanguage" -> {
                val mapLanguage = methodCall.argument<String>("language")
                val style = mapView.getMapboxMap().getStyle()
                if (style != null) {
                    // The language argument is read, and required, only when a style is loaded.
                    // Without a style the call replies null and does nothing.
                    var locale = LocalizationPlugin.localeFromString(mapLanguage!!)
                    // Hong Kong labels are shown with the Taiwan locale
                    if (locale.country == "HK") {
                        locale = Locale(locale.language, "TW")
                    }
                    style.localizeLabels(locale)
                }
                returnResult( result,null)
            }
            "style#addImage" -> {
                val name = methodCall.argument<String>("imageId")!!
                val bytes = methodCall.argument<ByteArray>("data")!!
                // The bytes are decoded before the style is checked. With no style loaded, the
                // image is dropped and the reply is still null.
                val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                // sdf is required. It marks the image as a signed distance field, so layers can
                // recolor it.
                val sdf = methodCall.argument<Boolean>("sdf")!!
                val style = mapView.getMapboxMap().getStyle()
                if (style != null) {
                    style.addImage(name, bmp, sdf)
                }
                returnResult(result, null)
            }
            "style#addImageSource" -> {
                val sourceId = methodCall.argument<String>("sourceId")!!
                val properties = methodCall.argument<Any>("properties")!!
                // Converts the property argument with Convert.toMap, then lets
                // SourcePropertyConverter build the source. A null source adds nothing and the
                // call replies null.
                val propertyMap = Convert.toMap(properties)
                val style = mapView.getMapboxMap().getStyle()
                if (style != null) {
                    val source = SourcePropertyConverter.convertSource(sourceId, propertyMap as Map<String, Any>)
                    if (source != null) {
                        style.addSource(source)
                        // The properties must carry a "data" byte array. An empty array leaves the
                        // new source without any image pixels and replies at once.
                        val bytes = propertyMap["data"] as ByteArray
                        if (bytes.isEmpty()) {
                            returnResult(result,null)
                            return
                        }
                        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        // The buffer is sized to the bitmap's byte count, and copyPixelsToBuffer
                        // fills it with the raw pixels in the bitmap's own format. Image then
                        // wraps width, height and those bytes.
                        val byteBuffer = ByteBuffer.allocate(bitmap.byteCount)
                        bitmap.copyPixelsToBuffer(byteBuffer)
                        style.getSourceAs<ImageSource>(sourceId)?.updateImage(Image(bitmap.width,bitmap.height,byteBuffer.array()))
                    }
                }
                returnResult(result,null)
            }
            "style#updateImageSource" -> {
                // Replaces the pixels of an existing image source with a newly decoded bitmap. A
                // missing source or missing style leaves the map unchanged and still replies null.
                val sourceId = methodCall.argument<String>("sourceId")!!
                val data = methodCall.argument<ByteArray>("data")!!
                val style = mapView.getMapboxMap().getStyle()
                if (style != null) {
                    val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                    val byteBuffer = ByteBuffer.allocate(bitmap.byteCount)
                    bitmap.copyPixelsToBuffer(byteBuffer)
                    val source = style.getSourceAs<ImageSource>(sourceId)
                    source?.updateImage(Image(bitmap.width,bitmap.height,byteBuffer.array()))
                }
                returnResult(result,null)
            }
            "style#addSource" -> {
                // Adds any source type that SourcePropertyConverter can build from the properties.
                // Sources it cannot build are skipped without an error reply.
                val sourceId = methodCall.argument<String>("sourceId")!!
                val properties = methodCall.argument<Any>("properties")!!
                val propertyMap = Convert.toMap(properties)
                val style = mapView.getMapboxMap().getStyle()
                if (style != null) {
                    val source = SourcePropertyConverter.convertSource(sourceId, propertyMap as Map<String, Any>)
                    if (source != null) {
                        style.addSource(source)
                    }
                }
                returnResult(result,null)
            }
            "style#removeSource" -> {
                val sourceId = methodCall.argument<String>("sourceId")!!
                val style = mapView.getMapboxMap().getStyle()
                if (style != null) {
                    style.removeStyleSource(sourceId)
                }
                returnResult( result,null)
            }
            "style#removeLayer" -> {
                // The id leaves the interactive set even when no style is loaded, so click queries
                // stop searching that layer.
                val layerId = methodCall.argument<String>("layerId")!!
                val style = mapView.getMapboxMap().getStyle()
                if (style != null) {
                    style.removeStyleLayer(layerId)
                }
                interactiveFeatureLayerIds.remove(layerId)
                returnResult( result,null)
            }
            "circleLayer#add" -> {
                // The elvis return replies null and leaves the call when no style is loaded. The
                // arguments after it are not even read.
                val style = mapView.getMapboxMap().getStyle() ?: return returnResult(result, null)
                // sourceId, layerId, enableInteraction and properties are required. The other
                // arguments are optional and are applied only when present.
                val sourceId = methodCall.argument<String>("sourceId")!!
                val layerId = methodCall.argument<String>("layerId")!!
                val belowLayerId = methodCall.argument<String>("belowLayerId")
                val sourceLayer = methodCall.argument<String>("sourceLayer")
                val minZoom = methodCall.argument<Double>("minZoom")
                val maxZoom = methodCall.argument<Double>("maxZoom")
                val filter = methodCall.argument<Any>("filter")
                val enableInteraction = (methodCall.argument<Boolean>("enableInteraction"))!!
                val properties = methodCall.argument<Any>("properties")!!
                val layer = CircleLayer(layerId, sourceId)
                // Paint and layout properties are applied first. Source layer, zoom range and
                // filter follow, and only then is the layer inserted into the style.
                LayerPropertyConverter.interpretCircleLayerProperties(properties, layer)
                if (sourceLayer != null) {
                    layer.sourceLayer(sourceLayer)
                }
                if (minZoom != null) {
                    layer.minZoom(minZoom)
                }
                if (maxZoom != null) {
                    layer.maxZoom(maxZoom)
                }
                if (filter != null) {
                    // The filter value is turned to text and parsed with Expression.fromRaw, so it
                    // must be an expression in JSON text form.
                    layer.filter(Expression.fromRaw(filter.toString()))
                }
                // With belowLayerId the layer is inserted beneath that layer. Otherwise it is
                // added on top of the existing layers.
                if (belowLayerId != null) {
                    style.addLayerBelow(layer, belowLayerId)
                } else {
                    style.addLayer(layer)
                }
                // Only layers added with this flag take part in click and long-click feature
                // lookup.
                if (enableInteraction) {
                    interactiveFeatureLayerIds.add(layerId)
                }
                returnResult( result,null)
            }
            "circleLayer#setProperties" -> {
                // Updates properties on an existing layer in place. A missing id or a layer of
                // another type is logged as an error and skipped, and the call still replies null.
                val style = mapView.getMapboxMap().getStyle() ?: return returnResult(result, null)
                val currentLayerId = methodCall.argument<String>("layerId")!!
                val currentProperties = methodCall.argument<Any>("properties")!!
                val circleLayer = style.getLayer(currentLayerId)
                // A missing layer is null, which is not a CircleLayer either, so it takes this
                // logging path too.
                if (circleLayer !is CircleLayer) {
                    MapboxLogger.logE("Mbgl-LayerUtils",
                        "Given layerId = $currentLayerId is not requested type in Layer"
                    )
                }
                if(circleLayer is CircleLayer){
                    LayerPropertyConverter.interpretCircleLayerProperties(currentProperties, circleLayer)
                }
                returnResult( result,null)
            }
            "lineLayer#add" -> {
                // Same steps as circleLayer#add, for a line layer.
                val style = mapView.getMapboxMap().getStyle() ?: return returnResult(result, null)
                val sourceId = methodCall.argument<String>("sourceId")!!
                val layerId = methodCall.argument<String>("layerId")!!
                val belowLayerId = methodCall.argument<String>("belowLayerId")
                val sourceLayer = methodCall.argument<String>("sourceLayer")
                val minZoom = methodCall.argument<Double>("minZoom")
                val maxZoom = methodCall.argument<Double>("maxZoom")
                val filter = methodCall.argument<Any>("filter")
                val enableInteraction = (methodCall.argument<Boolean>("enableInteraction"))!!
                val properties = methodCall.argument<Any>("properties")!!
                val layer = LineLayer(layerId, sourceId)
                LayerPropertyConverter.interpretLineLayerProperties(properties, layer)
                if (sourceLayer != null) {
                    layer.sourceLayer(sourceLayer)
                }
                if (minZoom != null) {
                    layer.minZoom(minZoom)
                }
                if (maxZoom != null) {
                    layer.maxZoom(maxZoom)
                }
                if (filter != null) {
                    layer.filter(Expression.fromRaw(filter.toString()))
                }
                if (belowLayerId != null) {
                    style.addLayerBelow(layer, belowLayerId)
                } else {
                    style.addLayer(layer)
                }
                if (enableInteraction) {
                    interactiveFeatureLayerIds.add(layerId)
                }
                returnResult( result,null)
            }
            "lineLayer#setProperties" -> {
                // Same checks as circleLayer#setProperties, for line layers.
                val style = mapView.getMapboxMap().getStyle() ?: return returnResult(result, null)
                val lineLayerId = methodCall.argument<String>("layerId")!!
                val lineProperties = methodCall.argument<Any>("properties")!!
                val lineLayer = style.getLayer(lineLayerId)
                if (lineLayer !is LineLayer) {
                    MapboxLogger.logE("Mbgl-LayerUtils",
                        "Given layerId = $lineLayerId is not requested type in Layer"
                    )
                }
                if(lineLayer is LineLayer){
                    LayerPropertyConverter.interpretLineLayerProperties(lineProperties, lineLayer)
                }
                returnResult( result,null)
            }
            "symbolLayer#add" -> {
                // Same steps as circleLayer#add, for a symbol layer.
                val style = mapView.getMapboxMap().getStyle() ?: return returnResult(result, null)
                val sourceId = methodCall.argument<String>("sourceId")!!
                val layerId = methodCall.argument<String>("layerId")!!
                val belowLayerId = methodCall.argument<String>("belowLayerId")
                val sourceLayer = methodCall.argument<String>("sourceLayer")
                val minZoom = methodCall.argument<Double>("minZoom")
                val maxZoom = methodCall.argument<Double>("maxZoom")
                val filter = methodCall.argument<Any>("filter")
                val enableInteraction = (methodCall.argument<Boolean>("enableInteraction"))!!
                val properties = methodCall.argument<Any>("properties")!!
                val layer = SymbolLayer(layerId, sourceId)
                LayerPropertyConverter.interpretSymbolLayerProperties(properties, layer)
                if (sourceLayer != null) {
                    layer.sourceLayer(sourceLayer)
                }
                if (minZoom != null) {
                    layer.minZoom(minZoom)
                }
                if (maxZoom != null) {
                    layer.maxZoom(maxZoom)
                }
                if (filter != null) {
                    layer.filter(Expression.fromRaw(filter.toString()))
                }
                if (belowLayerId != null) {
                    style.addLayerBelow(layer, belowLayerId)
                } else {
                    style.addLayer(layer)
                }
                if (enableInteraction) {
                    interactiveFeatureLayerIds.add(layerId)
                }
                returnResult(result, null)
            }
            "symbolLayer#setProperties" -> {
                // Same checks as circleLayer#setProperties, for symbol layers.
                val style = mapView.getMapboxMap().getStyle() ?: return returnResult(result, null)
                val symbolLayerId = methodCall.argument<String>("layerId")!!
                val symbolProperties = methodCall.argument<Any>("properties")!!
                val symbolLayer = style.getLayer(symbolLayerId)
                if (symbolLayer !is SymbolLayer) {
                    MapboxLogger.logE("Mbgl-LayerUtils",
                        "Given layerId = $symbolLayerId is not requested type in Layer"
                    )
                }
                if(symbolLayer is SymbolLayer){
                    LayerPropertyConverter.interpretSymbolLayerProperties(symbolProperties, symbolLayer)
                }
                returnResult(result, null)
            }
            "fillLayer#add" -> {
                // Same steps as circleLayer#add, for a fill layer.
                val style = mapView.getMapboxMap().getStyle() ?: return returnResult(result, null)
                val sourceId = methodCall.argument<String>("sourceId")!!
                val layerId = methodCall.argument<String>("layerId")!!
                val belowLayerId = methodCall.argument<String>("belowLayerId")
                val sourceLayer = methodCall.argument<String>("sourceLayer")
                val minZoom = methodCall.argument<Double>("minZoom")
                val maxZoom = methodCall.argument<Double>("maxZoom")
                val filter = methodCall.argument<Any>("filter")
                val enableInteraction = (methodCall.argument<Boolean>("enableInteraction"))!!
                val properties = methodCall.argument<Any>("properties")!!
                val layer = FillLayer(layerId, sourceId)
                LayerPropertyConverter.interpretFillLayerProperties(properties, layer)
                if (sourceLayer != null) {
                    layer.sourceLayer(sourceLayer)
                }
                if (minZoom != null) {
                    layer.minZoom(minZoom)
                }
                if (maxZoom != null) {
                    layer.maxZoom(maxZoom)
                }
                if (filter != null) {
                    layer.filter(Expression.fromRaw(filter.toString()))
                }
                if (belowLayerId != null) {
                    style.addLayerBelow(layer, belowLayerId)
                } else {
                    style.addLayer(layer)
                }
                if (enableInteraction) {
                    interactiveFeatureLayerIds.add(layerId)
                }
                returnResult( result,null)
            }
            "fillLayer#setProperties" -> {
                // Same checks as circleLayer#setProperties, for fill layers.
                val style = mapView.getMapboxMap().getStyle() ?: return returnResult(result, null)
                val fillLayerId = methodCall.argument<String>("layerId")!!
                val fillProperties = methodCall.argument<Any>("properties")!!
                val fillLayer = style.getLayer(fillLayerId)
                if (fillLayer !is FillLayer) {
                    MapboxLogger.logE("Mbgl-LayerUtils",
                        "Given layerId = $fillLayerId is not requested type in Layer"
                    )
                }
                if(fillLayer is FillLayer){
                    LayerPropertyConverter.interpretFillLayerProperties(fillProperties, fillLayer)
                }
                returnResult( result,null)
            }
            "rasterLayer#add" -> {
                // Same steps as circleLayer#add, except that a raster layer takes no filter
                // argument.
                val style = mapView.getMapboxMap().getStyle() ?: return returnResult(result, null)
                val sourceId = methodCall.argument<String>("sourceId")!!
                val layerId = methodCall.argument<String>("layerId")!!
                val belowLayerId = methodCall.argument<String>("belowLayerId")
                val sourceLayer = methodCall.argument<String>("sourceLayer")
                val minZoom = methodCall.argument<Double>("minZoom")
                val maxZoom = methodCall.argument<Double>("maxZoom")
                val enableInteraction = (methodCall.argument<Boolean>("enableInteraction"))!!
                val properties = methodCall.argument<Any>("properties")!!
                val layer = RasterLayer(layerId, sourceId)
                LayerPropertyConverter.interpretRasterLayerProperties(properties, layer)
                if (sourceLayer != null) {
                    layer.sourceLayer(sourceLayer)
                }
                if (minZoom != null) {
                    layer.minZoom(minZoom)
                }
                if (maxZoom != null) {
                    layer.maxZoom(maxZoom)
                }
                if (belowLayerId != null) {
                    style.addLayerBelow(layer, belowLayerId)
                } else {
                    style.addLayer(layer)
                }
                if (enableInteraction) {
                    interactiveFeatureLayerIds.add(layerId)
                }
                returnResult( result,null)
            }
            "rasterLayer#setProperties" -> {
                // Same checks as circleLayer#setProperties, for raster layers.
                val style = mapView.getMapboxMap().getStyle() ?: return returnResult(result, null)
                val rasterLayerId = methodCall.argument<String>("layerId")!!
                val rasterProperties = methodCall.argument<Any>("properties")!!
                val rasterLayer = style.getLayer(rasterLayerId)
                if (rasterLayer !is RasterLayer) {
                    MapboxLogger.logE("Mbgl-LayerUtils",
                        "Given layerId = $rasterLayerId is not requested type in Layer"
                    )
                }
                if(rasterLayer is RasterLayer){
                    LayerPropertyConverter.interpretRasterLayerProperties(rasterProperties, rasterLayer)
                }
                returnResult( result,null)
            }
            "hillShadeLayer#add" -> {
                // Same steps as rasterLayer#add, for a hillshade layer, also without a filter.
                val style = mapView.getMapboxMap().getStyle() ?: return returnResult(result, null)
                val sourceId = methodCall.argument<String>("sourceId")!!
                val layerId = methodCall.argument<String>("layerId")!!
                val belowLayerId = methodCall.argument<String>("belowLayerId")
                val sourceLayer = methodCall.argument<String>("sourceLayer")
                val minZoom = methodCall.argument<Double>("minZoom")
                val maxZoom = methodCall.argument<Double>("maxZoom")
                val enableInteraction = (methodCall.argument<Boolean>("enableInteraction"))!!
                val properties = methodCall.argument<Any>("properties")!!
                val layer = HillshadeLayer(layerId, sourceId)
                LayerPropertyConverter.interpretHillShadeLayerProperties(properties, layer)
                if (sourceLayer != null) {
                    layer.sourceLayer(sourceLayer)
                }
                if (minZoom != null) {
                    layer.minZoom(minZoom)
                }
                if (maxZoom != null) {
                    layer.maxZoom(maxZoom)
                }
                if (belowLayerId != null) {
                    style.addLayerBelow(layer, belowLayerId)
                } else {
                    style.addLayer(layer)
                }
                if (enableInteraction) {
                    interactiveFeatureLayerIds.add(layerId)
                }
                returnResult( result, null)
            }
            "hillShadeLayer#setProperties" -> {
                // Same checks as circleLayer#setProperties, for hillshade layers.
                val style = mapView.getMapboxMap().getStyle() ?: return returnResult(result, null)
                val hillLayerId = methodCall.argument<String>("layerId")!!
                val hillProperties = methodCall.argument<Any>("properties")!!
                val hillLayer = style.getLayer(hillLayerId)
                if (hillLayer !is HillshadeLayer) {
                    MapboxLogger.logE("Mbgl-LayerUtils",
                        "Given layerId = $hillLayerId is not requested type in Layer"
                    )
                }
                if(hillLayer is HillshadeLayer){
                    LayerPropertyConverter.interpretHillShadeLayerProperties(hillProperties, hillLayer)
                }
                returnResult( result, null)
            }
            "source#addGeoJson" -> {
                val sourceId = methodCall.argument<String>("sourceId")!!
                val geoJsonData = methodCall.argument<String>("geojson")!!
                // The GeoJSON text must parse as a FeatureCollection. The source is built before
                // the style is checked, and it is dropped when no style is loaded.
                val featureCollection = FeatureCollection.fromJson(geoJsonData)
                val geoJsonSource: GeoJsonSource =
                    GeoJsonSource.Builder(sourceId).featureCollection(featureCollection).build()
                val style = mapView.getMapboxMap().getStyle()
                if (style != null) {
                    style.addSource(geoJsonSource)
                }
                returnResult( result,null)
            }
            "source#setGeoJson" -> {
                val sourceId = methodCall.argument<String>("sourceId")!!
                val geoJsonData = methodCall.argument<String>("geojson")!!
                val featureCollection = FeatureCollection.fromJson(geoJsonData)
                val style = mapView.getMapboxMap().getStyle()
                if (style != null) {
                    // Replaces the features of an existing GeoJSON source. A missing source or a
                    // source of another type is skipped through the safe call.
                    style.getSourceAs<GeoJsonSource>(sourceId)?.featureCollection(featureCollection)
                }
                returnResult( result,null)
            }
            "camera#cameraForCoordinateBounds" -> {
                val coordinateBounds = methodCall.argument<Any>("coordinateBounds")
                // Bounds that Convert cannot read get a null reply, and the camera stays where it
                // is.
                val bounds = Convert.toCoordinateBounds(coordinateBounds)
                if (bounds == null) {
                    returnResult( result,null)
                    return
                }
                val padding = methodCall.argument<Any>("padding")
                val cameraPadding = Convert.toEdgeInsetsPadding(padding)
                val bearing = methodCall.argument<Double>("bearing")
                val tilt = methodCall.argument<Double>("pitch")
                // animate and fly default to false, so a bare call jumps to the fitted camera with
                // setCamera.
                val animate = methodCall.argument<Boolean>("animate") ?: false
                val minusZoom = methodCall.argument<Double>("minusZoom")
                // The library fits the bounds into the view with the given padding, bearing and
                // pitch, and returns camera options for that. animateCameraMove then applies
                // minusZoom and chooses how to move.
                val cameraForCoordinateBounds = mapView.getMapboxMap().cameraForCoordinateBounds(bounds,cameraPadding,bearing,tilt)
                val isFly = methodCall.argument<Boolean>("fly") ?: false
                animateCameraMove(cameraForCoordinateBounds, animate,isFly, minusZoom)
                returnResult( result,null)
            }
            "camera#cameraForCoordinates" -> {
                // Takes the same flat latitude, longitude pairs as map#toScreenLocationBatch, and
                // gets a null reply when the array is missing.
                val coordinates = methodCall.argument<DoubleArray>("coordinates")
                if (coordinates == null) {
                    returnResult( result,null)
                    return
                }
                val pointArr: MutableList<Point> = ArrayList()
                run {
                    var i = 0
                    val len = coordinates.size
                    while (i < len) {
                        val point = Point.fromLngLat(coordinates[i + 1], coordinates[i])
                        pointArr.add(point)
                        i = i + 2
                    }
                }
                val padding = methodCall.argument<Any>("padding")
                val cameraPadding = Convert.toEdgeInsetsPadding(padding)
                val bearing = methodCall.argument<Double>("bearing")
                val tilt = methodCall.argument<Double>("pitch")
                val animate = methodCall.argument<Boolean>("animate") ?: false
                val minusZoom = methodCall.argument<Double>("minusZoom")
                // Fits a camera to all the points with the given padding, bearing and pitch. It is
                // then applied the same way as for coordinate bounds.
                val cameraForCoordinates = mapView.getMapboxMap().cameraForCoordinates(pointArr,cameraPadding,bearing,tilt)
                val isFly = methodCall.argument<Boolean>("fly") ?: false
                animateCameraMove(cameraForCoordinates, animate,isFly, minusZoom)
                returnResult( result,null)
            }
            "map#takeSnapshot" -> mapView.snapshot { snapshot: Bitmap? ->
                if (snapshot == null) {
                    returnResult( result,null)
                    return@snapshot
                }
                val stream = ByteArrayOutputStream()
                // Encoded as PNG, which is lossless, so the quality value of 100 has no effect on
                // the output. The bitmap is recycled only after its bytes are copied out.
                snapshot.compress(Bitmap.CompressFormat.PNG, 100, stream)
                val bytesArray = stream.toByteArray()
                snapshot.recycle()
                returnResult(result, bytesArray)
            }
            "map#setBounds" -> {
                val boundsCameraOption = methodCall.argument<Any>("bounds")
                if (boundsCameraOption != null) {
                    // Applied only when bounds were sent. Omitting them keeps the current bounds.
                    mapView.getMapboxMap().setBounds(Convert.toCameraBoundsOptions(boundsCameraOption))
                }
                returnResult( result,null)
            }
            "map#setProjectionName" -> {
                val projectionName = methodCall.argument<String>("name")!!
                // Any name other than the globe value, including an unknown one, selects Mercator.
                val projection = if (projectionName == ProjectionName.GLOBE.value
                ) ProjectionName.GLOBE else ProjectionName.MERCATOR
                val style = mapView.getMapboxMap().getStyle()
                if (style != null) {
                    style.setProjection(Projection(projection))
                }
                returnResult(result,null)
            }
            "map#getMetersPerPixelAtLatitude" -> {
                val metersPerPixelLatitude = methodCall.argument<Number>("latitude")!!.toDouble()
                val metersPerPixel = HashMap<String, Any>()
                // The value is returned in a map under the lowercase key "metersperpixel".
                metersPerPixel["metersperpixel"] = mapView.getMapboxMap().getMetersPerPixelAtLatitude(metersPerPixelLatitude)
                returnResult( result,metersPerPixel)
            }
            "map#addViewAnnotation" -> {
                // Creates a marker view from the custom_marker layout at latLng, anchored at its
                // bottom and allowed to overlap other annotations. markerImage is required, while
                // offsets, size and ids are optional.
                val location = methodCall.argument<Any>("latLng")
                val imageBytes = methodCall.argument<ByteArray>("markerImage")!!
                val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                val offsetX = methodCall.argument<Int>("offsetX")
                val offsetY = methodCall.argument<Int>("offsetY")
                // Missing marker and action ids become empty strings. Those strings are still sent
                // when the marker or action image is tapped.
                val markerId = methodCall.argument<String>("markerId") ?: ""
                val actionId = methodCall.argument<String>("actionId") ?: ""
                val markerWidth = methodCall.argument<Int>("width")
                val markerHeight = methodCall.argument<Int>("height")
                val featureId = methodCall.argument<String>("associatedFeatureId")
                // When an annotation for the same associated feature id already exists, nothing is
                // added and the call replies null.
                if(featureId != null && mapView.viewAnnotationManager.getViewAnnotationByFeatureId(featureId)!= null){
                    returnResult( result, null)
                    return
                }
                val viewAnnotation: View = mapView.viewAnnotationManager.addViewAnnotation(
                    resId = R.layout.custom_marker,
                    options = viewAnnotationOptions {
                        anchor(ViewAnnotationAnchor.BOTTOM)
                        // The feature link is set only when an id was given. Offsets, width and
                        // height are passed as they are, null included.
                        geometry(Convert.toLatLng(location))
                        if(featureId != null){
                            associatedFeatureId(featureId)
                        }
                        allowOverlap(true)
                        offsetX(offsetX)
                        offsetY(offsetY)
                        width(markerWidth)
                        height(markerHeight)
                    }
                )
                // The tag stores markerId. getAnnotationViewByTag later finds the view by
                // comparing tags, so several markers can share one id and be updated or removed
                // together.
                viewAnnotation.tag = markerId
                val customImageView =
                    viewAnnotation.findViewById<ImageView>(R.id.custom_img)
                customImageView.setImageBitmap(bitmap)
                // A tap on the marker image sends "map#onAnnotationClick" with the marker id.
                customImageView.setOnClickListener {
                    val data: MutableMap<String, String> =
                        LinkedHashMap()
                    data["id"] = markerId
                    methodChannel.invokeMethod("map#onAnnotationClick", data)
                }
                // The action image is optional. Only when it is sent does the action view become
                // visible and start sending actionId on tap.
                if (methodCall.hasArgument("actionImage")) {
                    val actionImageBytes = methodCall.argument<ByteArray>("actionImage")!!
                    val actionBitmap = BitmapFactory.decodeByteArray(
                        actionImageBytes, 0, actionImageBytes.size
                    )
                    val actionImageView =
                        viewAnnotation.findViewById<ImageView>(R.id.custom_action)
                    actionImageView.setImageBitmap(actionBitmap)
                    actionImageView.visibility = View.VISIBLE
                    actionImageView.setOnClickListener {
                        val data: MutableMap<String, String> =
                            LinkedHashMap()
                        data["id"] = actionId
                        methodChannel.invokeMethod("map#onAnnotationClick", data)
                    }
                }
                returnResult( result,  null)
            }
            "map#updateViewAnnotationImage" -> {
                // Replies false when markerId is missing or when no view has that tag. It replies
                // true after the update.
                val markerId = methodCall.argument<String>("markerId")
                if(markerId == null){
                    returnResult( result, false)
                    return
                }
                val viewAnnotations: List<View> = getAnnotationViewByTag(markerId)
                if (viewAnnotations.isEmpty()) {
                    returnResult( result, false)
                    return
                }
                val imageBytes = methodCall.argument<ByteArray>("markerImage")!!
                // Decoded once, and the same bitmap is set on every view that carries the tag.
                val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                viewAnnotations.forEach {
                    (it.findViewById<ImageView>(R.id.custom_img)).setImageBitmap(
                        bitmap
                    )
                }
                returnResult(result, true)
            }
            "map#removeViewAnnotation" -> {
                // Removes every view annotation tagged with the id. It replies false when the id
                // is missing or nothing matches, and true otherwise.
                val annotationId = methodCall.argument<String>("markerId")
                if(annotationId == null){
                    returnResult( result, false)
                    return
                }
                val viewAnnotations: List<View> = getAnnotationViewByTag(annotationId)
                if (viewAnnotations.isEmpty()) {
                    returnResult(result, false)
                    return
                }
                for (annotation in viewAnnotations) {
                    mapView.viewAnnotationManager.removeViewAnnotation(annotation)
                }
                returnResult(result, true)
            }
            "map#setOrnamentOptions" -> {
                // Only the scale bar options are read, by setOrnamentOptions. A missing map is
                // ignored.
                val ornamentOptions = methodCall.argument<Map<String, Any?>>("ornamentOptions")
                if (ornamentOptions != null) {
                    setOrnamentOptions(ornamentOptions)
                }
                returnResult(result, null)
            }
            "map#takeSnapshotByOptions" -> {
                // Renders an off-screen snapshot with its own Snapshotter, separate from the
                // visible map. Width and height are required, and a missing one replies null.
                val width = methodCall.argument<Double?>("width") ?: return returnResult(result, null)
                val height = methodCall.argument<Double?>("height") ?: return returnResult(result, null)

                // Copies pixel ratio, resource options and glyph settings from the map's init
                // options. The size comes from those options when set, otherwise from width by
                // height.
                val mapSnapshotOptions = MapSnapshotOptions.Builder()
                mapSnapshotOptions.pixelRatio(mapInitOptions.mapOptions.pixelRatio)
                mapSnapshotOptions.resourceOptions(mapInitOptions.resourceOptions)
                mapSnapshotOptions.glyphsRasterizationOptions( mapInitOptions.mapOptions.glyphsRasterizationOptions)
                mapSnapshotOptions.size(mapInitOptions.mapOptions.size ?: com.mapbox.maps.Size(width.toFloat(),height.toFloat()))
                val options = mapSnapshotOptions.build()
                val snapshotOverlayOptions = SnapshotOverlayOptions(
                    methodCall.argument<Boolean?>("showLogo") ?: false,
                    methodCall.argument<Boolean?>("showAttributes") ?: false,
                )
                val snapshotter = Snapshotter(mapView.context,options,snapshotOverlayOptions)
                // The requested width and height are then set explicitly, whatever size the
                // options carried.
                snapshotter.setSize(com.mapbox.maps.Size(width.toFloat(),height.toFloat()))
                // Explicit camera options are applied first. A later "cameraForCoodinations" entry
                // replaces them with a camera fitted to its points.
                val cameraOptions = methodCall.argument<Any>("cameraOptions")
                if (cameraOptions != null) {
                    val options = Convert.toCameraOptions(cameraOptions)
                    snapshotter.setCamera(options)
                }
                val tileMode = methodCall.argument<Boolean>("tileMode")
                if (tileMode != null) {
                    snapshotter.setTileMode(tileMode)
                }
                // When both styleUri and styleJson are sent, the JSON is set second.
                val styleUri = methodCall.argument<String>("styleUri")
                if (styleUri != null) {
                    snapshotter.setStyleUri(styleUri)
                }
                val styleJson = methodCall.argument<String>("styleJson")
                if (styleJson != null) {
                    snapshotter.setStyleJson(styleJson)
                }
                val camera= methodCall.argument<Map<String, Any?>?>("cameraForCoodinations")
                if (camera != null) {
                    // The "data" entry must be a flat array of latitude, longitude pairs. It is
                    // read two values at a time, as in camera#cameraForCoordinates.
                    val coordinates= camera["data"] as DoubleArray
                    val pointArr: MutableList<Point> = ArrayList()
                    run {
                        var i = 0
                        val len = coordinates.size
                        while (i < len) {
                            val point = Point.fromLngLat(coordinates[i + 1], coordinates[i])
                            pointArr.add(point)
                            i = i + 2
                        }
                    }
                    val padding = camera["padding"]
                    val cameraPadding = Convert.toEdgeInsetsPadding(padding)
                    // bearing and pitch default to 0.0 when they are missing or are not Doubles.
                    val bearing = (camera["bearing"] as? Double) ?: 0.0
                    val tilt = (camera["pitch"] as? Double) ?: 0.0
                    val cameraForCoordinates = snapshotter.cameraForCoordinates(pointArr,cameraPadding,bearing,tilt)
                    snapshotter.setCamera(cameraForCoordinates)
                }
                // When a language is given, a LocalizingStyleListener built from that locale is
                // set as the snapshotter's style listener.
                val language = methodCall.argument<String?>("language")
                if(language !=null){
                    val locale = LocalizationPlugin.localeFromString(language)
                    snapshotter.setStyleListener(LocalizingStyleListener(locale))
                }
                // The reply is sent when rendering completes. A null image or bitmap replies null,
                // otherwise the reply is PNG bytes. The snapshotter is destroyed after either
                // reply.
                snapshotter.start { image ->
                    val bitmap = if(image == null)  null else image.bitmap()
                    if(bitmap == null){
                        returnResult( result, null)
                    } else {
                        val stream = ByteArrayOutputStream()
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                        val bytesArray = stream.toByteArray()
                        bitmap.recycle()
                        returnResult( result, bytesArray)
                    }
                    snapshotter.destroy()
                }
            }
        }
    }

    /**
     * Scans the keys of the view annotation manager's annotations map and keeps the views whose
     * tag equals the given string. It returns an empty list when none match, and every match when
     * several views share a tag.
     */
    private fun getAnnotationViewByTag(tag: String): List<View> {
        val annotations = mapView.viewAnnotationManager.annotations.keys
        val result = ArrayList<View>()
        for(annotation in annotations){
            if(annotation.tag == tag){
                result.add(annotation)
            }
        }
        return result
    }

    /**
     * Sends a success reply. Any exception thrown by Result.success is caught and ignored, so a
     * failed reply does not reach the caller.
     */
    private fun returnResult(result: MethodChannel.Result, data: Any?){
        try {
            result.success(data)
        }catch (ex:Exception){

        }

    }

    /**
     * Applies a fitted camera. If minusZoom is set, the zoom is lowered by it, unless that would
     * go below zero. For example, zoom 3 with minusZoom 1 becomes 2, while zoom 0.5 with minusZoom
     * 1 stays 0.5. The camera then moves with flyTo, easeTo or setCamera, depending on animate and
     * isFly.
     */
    private fun animateCameraMove(
        cameraPosition: CameraOptions,
        animate: Boolean,
        isFly:Boolean ,
        minusZoom: Double?,
    ) {
        var newCamera = cameraPosition
        if (minusZoom != null) {
            var zoom = cameraPosition.zoom?.minus(minusZoom)
            // When the camera has no zoom, zoom is null here. The check then treats it as 0.0, and
            // the rebuilt camera is left without a zoom.
            zoom = if ((zoom ?: 0.0) < 0.0) cameraPosition.zoom else zoom
            newCamera = cameraPosition.toBuilder().zoom(zoom).build()
        }
        // isFly matters only when animating. Without animation the camera always jumps.
        if (animate) {
            if(isFly)
                mapView.camera.flyTo(newCamera)
            else
                mapView.camera.easeTo(newCamera)
        } else {
            mapView.getMapboxMap().setCamera(newCamera)
        }
    }

    /**
     * Returning true marks the click as consumed.
     */
    override fun onMapClick(point: Point): Boolean {
        // The first click after an armed stop is the simulated tap from onStart. It clears the
        // flag and is not reported to Dart.
        if (mapOnBackgrounding) {
            mapOnBackgrounding = false
            return  true
        }
        val screenPoint: ScreenCoordinate = mapView.getMapboxMap().pixelForCoordinate(point)
        // Hit-tests a 20 by 20 pixel box centered on the tap. For example, a tap at (100, 200)
        // queries from (90, 190) to (110, 210).
        val screenBox = ScreenBox(
            ScreenCoordinate(screenPoint.x - 10, screenPoint.y - 10),
            ScreenCoordinate(screenPoint.x + 10, screenPoint.y + 10)
        )
        // Screen x and y plus the tapped longitude and latitude are passed to OnMapClickHandler
        // along with this controller.
        val arguments = HashMap<String, Any>()
        arguments["x"] = screenPoint.x
        arguments["y"] = screenPoint.y
        arguments["lng"] = point.longitude()
        arguments["lat"] = point.latitude()
        requestFirstFeatureOnLayers(screenBox, OnMapClickHandler(arguments, this))
        return true
    }

    /**
     * Calls back with the first feature found under the box on an interactive layer, or with null.
     * With no interactive layers registered, it calls back with null at once and queries nothing.
     */
    private fun requestFirstFeatureOnLayers(screenBox: ScreenBox, callback: (Feature?) -> Unit) {
        if (interactiveFeatureLayerIds.isEmpty()) {
            callback(null)
            return
        }

        val style = mapView.getMapboxMap().getStyle()
        if(style !=null){
            // Keeps only the style's layers that are in the interactive set, in style order.
            val layers = style.styleLayers
            val layersList = ArrayList<String>()
            for(layer in layers){
                if(interactiveFeatureLayerIds.contains(layer.id)){
                    layersList.add(layer.id)
                }
            }
            if(layersList.isNotEmpty()){
                // Reversed so that layers drawn later, which lie on top, come first in the query.
                layersList.reverse()
            }
            // Asynchronous. Only the first returned feature is passed on, and a failed or empty
            // query passes null.
            mapView.getMapboxMap().queryRenderedFeatures(
                RenderedQueryGeometry(screenBox),
                RenderedQueryOptions(layersList, null)
            ) { features ->
                if (features.isValue && !features.value.isNullOrEmpty()) {
                    callback(features.value!!.first().feature)
                } else {
                    callback(null)
                }
            }
        }
    }

    /**
     * Same 20 by 20 pixel hit test and arguments as onMapClick, but it has no simulated-tap check
     * and hands the result to OnMapLongClickHandler.
     */
    override fun onMapLongClick(point: Point): Boolean {
        val screenPoint: ScreenCoordinate = mapView.getMapboxMap().pixelForCoordinate(point)
        val screenBox = ScreenBox(
            ScreenCoordinate(screenPoint.x - 10, screenPoint.y - 10),
            ScreenCoordinate(screenPoint.x + 10, screenPoint.y + 10)
        )
        val arguments = HashMap<String, Any>()
        arguments["x"] = screenPoint.x
        arguments["y"] = screenPoint.y
        arguments["lng"] = point.longitude()
        arguments["lat"] = point.latitude()
        requestFirstFeatureOnLayers(screenBox, OnMapLongClickHandler(arguments, this))
        return true
    }

    /**
     * Sends the camera state as "map#onIdle" whenever the map settles after rendering or camera
     * movement.
     */
    override fun onMapIdle(eventData: MapIdleEventData) {
        val cameraPosition: CameraState = mapView.getMapboxMap().cameraState
        val data = Convert.fromCameraState(cameraPosition)
        methodChannel.invokeMethod("map#onIdle", data)
    }
}
