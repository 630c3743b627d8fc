// Stands in for the Mapbox Maps SDK's camera plug-in: each move applies its end camera at once, with no frames.
package com.mapbox.maps.plugin.animation

import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.ScreenCoordinate
import kotlin.math.atan2
import kotlin.math.log2

class MapAnimationOptions(val duration: Long?, val startDelay: Long?) {
    class Builder {
        private var duration: Long? = null
        private var startDelay: Long? = null
        fun duration(duration: Long) = apply { this.duration = duration }
        fun startDelay(startDelay: Long) = apply { this.startDelay = startDelay }
        fun build() = MapAnimationOptions(duration, startDelay)
    }
}

val MapView.camera get() = CameraAnimationsPlugin(getMapboxMap())

class CameraAnimationsPlugin internal constructor(private val map: MapboxMap) {
    fun easeTo(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions? = null) = map.setCamera(cameraOptions)

    fun flyTo(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions? = null) = map.setCamera(cameraOptions)

    fun pitchBy(pitch: Double, animationOptions: MapAnimationOptions?) =
        map.setCamera(CameraOptions.Builder().pitch(map.cameraState.pitch + pitch).build())

    /** Turns the map by the angle from [first] to [second] about the view's centre; the bearing turns the other way. */
    fun rotateBy(first: ScreenCoordinate, second: ScreenCoordinate, animationOptions: MapAnimationOptions?) {
        val x = map.getSize().width / 2.0
        val y = map.getSize().height / 2.0
        val angle = Math.toDegrees(atan2(second.y - y, second.x - x) - atan2(first.y - y, first.x - x))
        map.setCamera(CameraOptions.Builder().bearing(map.cameraState.bearing - angle).build())
    }

    fun moveBy(screenCoordinate: ScreenCoordinate, animationOptions: MapAnimationOptions?) = map.moveBy(screenCoordinate)

    fun scaleBy(amount: Double, screenCoordinate: ScreenCoordinate?, animationOptions: MapAnimationOptions?) =
        map.setCamera(CameraOptions.Builder().zoom(map.cameraState.zoom + log2(amount)).build())
}
