// Stands in for the Mapbox Maps SDK: the camera, bounds and screen values.
package com.mapbox.maps

import com.mapbox.geojson.Point

/**
 * Unlike the SDK's CameraOptions, this stub has no anchor, and its Builder offers no padding
 * setter, so padding carries over only through toBuilder.
 */
class CameraOptions(val center: Point?, val padding: EdgeInsets?, val zoom: Double?, val bearing: Double?, val pitch: Double?) {
    fun toBuilder() = Builder(center, padding, zoom, bearing, pitch)

    /** Every value left unset keeps the map's current one. */
    class Builder internal constructor(
        private var center: Point?, private val padding: EdgeInsets?,
        private var zoom: Double?, private var bearing: Double?, private var pitch: Double?,
    ) {
        constructor() : this(null, null, null, null, null)
        fun center(center: Point?) = apply { this.center = center }
        fun zoom(zoom: Double?) = apply { this.zoom = zoom }
        fun bearing(bearing: Double?) = apply { this.bearing = bearing }
        fun pitch(pitch: Double?) = apply { this.pitch = pitch }
        fun build() = CameraOptions(center, padding, zoom, bearing, pitch)
    }
}

class CameraState(val center: Point, val padding: EdgeInsets, val zoom: Double, val bearing: Double, val pitch: Double)

fun CameraState.toCameraOptions() = CameraOptions(center, padding, zoom, bearing, pitch)

class CameraBoundsOptions(val bounds: CoordinateBounds?, val minZoom: Double?, val maxZoom: Double?, val minPitch: Double?, val maxPitch: Double?) {
    class Builder {
        private var bounds: CoordinateBounds? = null
        private var minZoom: Double? = null
        private var maxZoom: Double? = null
        private var minPitch: Double? = null
        private var maxPitch: Double? = null
        fun bounds(bounds: CoordinateBounds?) = apply { this.bounds = bounds }
        fun minZoom(minZoom: Double) = apply { this.minZoom = minZoom }
        fun maxZoom(maxZoom: Double) = apply { this.maxZoom = maxZoom }
        fun minPitch(minPitch: Double) = apply { this.minPitch = minPitch }
        fun maxPitch(maxPitch: Double) = apply { this.maxPitch = maxPitch }
        fun build() = CameraBoundsOptions(bounds, minZoom, maxZoom, minPitch, maxPitch)
    }
}

class CoordinateBounds(val southwest: Point, val northeast: Point, val infiniteBounds: Boolean)

data class EdgeInsets(val top: Double, val left: Double, val bottom: Double, val right: Double)

data class ScreenCoordinate(val x: Double, val y: Double)

class ScreenBox(val min: ScreenCoordinate, val max: ScreenCoordinate)

data class Size(val width: Float, val height: Float)
