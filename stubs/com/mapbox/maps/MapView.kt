// Stands in for the Mapbox Maps SDK's map view: a FrameLayout that draws no map. Its touches go to the gestures
// library, which tells taps, long presses and moves apart.
package com.mapbox.maps

import android.content.Context
import android.graphics.Bitmap
import android.view.MotionEvent
import android.widget.FrameLayout
import com.mapbox.android.gestures.AndroidGesturesManager
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.android.gestures.StandardGestureDetector
import com.mapbox.maps.plugin.gestures.GesturesPlugin
import com.mapbox.maps.plugin.scalebar.ScaleBarPlugin
import com.mapbox.maps.viewannotation.ViewAnnotationManager

class MapView(context: Context, val mapInitOptions: MapInitOptions) : FrameLayout(context) {
    private val mapboxMap = MapboxMap(this, mapInitOptions.cameraOptions)
    val viewAnnotationManager = ViewAnnotationManager(this)
    internal val gesturesPlugin = GesturesPlugin()
    internal val scaleBarPlugin = ScaleBarPlugin()

    // Without default thresholds: they are read from the gestures library's own resources.
    private val gesturesManager = AndroidGesturesManager(context, false).apply {
        setStandardGestureListener(object : StandardGestureDetector.SimpleStandardOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                val point = mapboxMap.coordinateForPixel(ScreenCoordinate(e.x.toDouble(), e.y.toDouble()))
                return mapboxMap.clickListeners.toList().map { it.onMapClick(point) }.any { it }
            }

            override fun onLongPress(e: MotionEvent) {
                val point = mapboxMap.coordinateForPixel(ScreenCoordinate(e.x.toDouble(), e.y.toDouble()))
                mapboxMap.longClickListeners.toList().forEach { it.onMapLongClick(point) }
            }
        })
        setMoveGestureListener(object : MoveGestureDetector.OnMoveGestureListener {
            override fun onMoveBegin(detector: MoveGestureDetector): Boolean {
                if (gesturesPlugin.scrollEnabled) mapboxMap.moveListeners.forEach { it.onMoveBegin(detector) }
                return gesturesPlugin.scrollEnabled
            }

            // A listener that answers true has consumed the move, and the map stays.
            override fun onMove(detector: MoveGestureDetector, distanceX: Float, distanceY: Float): Boolean {
                if (!mapboxMap.moveListeners.map { it.onMove(detector) }.any { it }) {
                    mapboxMap.moveBy(ScreenCoordinate(-distanceX.toDouble(), -distanceY.toDouble()))
                }
                return true
            }

            override fun onMoveEnd(detector: MoveGestureDetector, velocityX: Float, velocityY: Float) {
                mapboxMap.moveListeners.forEach { it.onMoveEnd(detector) }
            }
        })
    }

    fun getMapboxMap() = mapboxMap

    override fun onTouchEvent(event: MotionEvent) = gesturesManager.onTouchEvent(event)

    /** A blank bitmap of the view's size, or null while the view has no size. */
    fun snapshot(listener: (Bitmap?) -> Unit) =
        listener(if (width == 0 || height == 0) null else Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))

    // Nothing renders here, so there is nothing to start, stop or release.
    fun onStart() {}
    fun onStop() {}
    fun onDestroy() {}
}
