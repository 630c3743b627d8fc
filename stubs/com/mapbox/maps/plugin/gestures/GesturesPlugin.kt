// Stands in for the Mapbox Maps SDK's gestures plug-in: its settings and its listeners.
package com.mapbox.maps.plugin.gestures

import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.android.gestures.RotateGestureDetector
import com.mapbox.android.gestures.ShoveGestureDetector
import com.mapbox.android.gestures.StandardScaleGestureDetector
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap

/** Only scrollEnabled is acted on here: a move pans the map only while it is set. */
class GesturesPlugin {
    var rotateEnabled = true
    var scrollEnabled = true
    var pinchScrollEnabled = true
    var pitchEnabled = true
    var quickZoomEnabled = true
    var pinchToZoomEnabled = true
    var doubleTapToZoomInEnabled = true
    var doubleTouchToZoomOutEnabled = true
}

val MapView.gestures get() = gesturesPlugin

fun interface OnMapClickListener {
    fun onMapClick(point: Point): Boolean
}

fun interface OnMapLongClickListener {
    fun onMapLongClick(point: Point): Boolean
}

interface OnMoveListener {
    fun onMoveBegin(detector: MoveGestureDetector)
    /** Answers true when it consumed the move, so that the map does not pan. */
    fun onMove(detector: MoveGestureDetector): Boolean
    fun onMoveEnd(detector: MoveGestureDetector)
}

interface OnRotateListener {
    fun onRotateBegin(detector: RotateGestureDetector)
    fun onRotate(detector: RotateGestureDetector)
    fun onRotateEnd(detector: RotateGestureDetector)
}

interface OnScaleListener {
    fun onScaleBegin(detector: StandardScaleGestureDetector)
    fun onScale(detector: StandardScaleGestureDetector)
    fun onScaleEnd(detector: StandardScaleGestureDetector)
}

interface OnShoveListener {
    fun onShoveBegin(detector: ShoveGestureDetector)
    fun onShove(detector: ShoveGestureDetector)
    fun onShoveEnd(detector: ShoveGestureDetector)
}

fun MapboxMap.addOnMapClickListener(listener: OnMapClickListener) = clickListeners.add(listener)
fun MapboxMap.removeOnMapClickListener(listener: OnMapClickListener) = clickListeners.remove(listener)
fun MapboxMap.addOnMapLongClickListener(listener: OnMapLongClickListener) = longClickListeners.add(listener)
fun MapboxMap.removeOnMapLongClickListener(listener: OnMapLongClickListener) = longClickListeners.remove(listener)
fun MapboxMap.addOnMoveListener(listener: OnMoveListener) = moveListeners.add(listener)
