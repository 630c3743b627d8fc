/*
 * Converts loosely typed values, such as maps, lists and numbers arriving as Any, into Mapbox
 * camera, bounds, coordinate and padding types, and turns a CameraState back into a plain map. The
 * higher-level converters unwrap their input through the basic casts at the bottom. So a value of
 * the wrong type, or a missing required key, throws instead of yielding a default. Coordinates
 * travel as [latitude, longitude] lists and padding as [left, top, right, bottom] lists in both
 * directions.
 */
package com.melnoza.mapbox_melnoza

import com.mapbox.geojson.Point
import com.mapbox.maps.CameraBoundsOptions
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CameraState
import com.mapbox.maps.CoordinateBounds
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.ScreenCoordinate

object Convert {
    
    //region CameraOptions
    fun toCameraOptions(o: Any): CameraOptions {
        // All four keys are required: a missing bearing, pitch or zoom fails the cast in toFloat.
        // The values also pass through Float, so they lose double precision before reaching the
        // builder.
        val map = toMap(o)
        
        val cameraOptions = CameraOptions.Builder()
        cameraOptions.bearing(toFloat(map["bearing"]).toDouble())
        cameraOptions.center(toLatLng(map["center"]))
        cameraOptions.pitch(toFloat(map["pitch"]).toDouble())
        cameraOptions.zoom(toFloat(map["zoom"]).toDouble())
        return cameraOptions.build()
    }
    
    fun fromCameraState(cameraState: CameraState): Map<String, Any> {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["bearing"] = cameraState.bearing
        map["pitch"] = cameraState.pitch
        map["zoom"] = cameraState.zoom
        map["padding"] = listOf(cameraState.padding.left,cameraState.padding.top,cameraState.padding.right,cameraState.padding.bottom)
        // The center is written latitude first, matching the [lat, lng] order that toLatLng
        // expects when reading it back.
        map["center"] = listOf(cameraState.center.latitude(),cameraState.center.longitude())
        return map
    }
    //endregion
    
    //region ScreenCoordinate
    fun toScreenCoordinate(o: Any?): ScreenCoordinate? {
        // Null input yields null; otherwise both x and y must be present as numbers.
        if(o == null) return null
        val map = toMap(o)
        val x = toDouble(map["x"]!!)
        val y = toDouble(map["y"]!!)
        return ScreenCoordinate(x, y)
    }
    //endregion
    
    //region CameraBoundsOptions
    fun toCameraBoundsOptions(o: Any): CameraBoundsOptions {
        val map = toMap(o)
        val minZoom = toDouble(map["minZoom"]!!)
        val maxZoom = toDouble(map["maxZoom"]!!)
        val minPitch = toDouble(map["minPitch"]!!)
        val maxPitch = toDouble(map["maxPitch"]!!)
        // Only the coordinate bounds are optional here: absent bounds stay null, while the four
        // zoom and pitch limits are required.
        val coordinateBounds = toCoordinateBounds(map["coordinateBounds"])
        
        return CameraBoundsOptions.Builder().minZoom(minZoom).maxZoom(maxZoom).minPitch(minPitch)
            .maxPitch(maxPitch).bounds(coordinateBounds).build()
    }
    //endregion

    //region CoordinateBounds
    fun toCoordinateBounds(o: Any?): CoordinateBounds? {
        if(o == null) return null
        val map = toMap(o)
        
        val southwest = toLatLng(map["southwest"])
        val northeast = toLatLng(map["northeast"])
        // Anything other than a Boolean, including a missing key, leaves the bounds finite.
        val infiniteBounds = map["infiniteBounds"] as? Boolean
        
        return CoordinateBounds(southwest, northeast, infiniteBounds ?: false)
    }
    //endregion

    //region Coordinates
    fun toCoordinatesList(o: Any): List<List<Double>> {
        val lists = toList(o)
        val coordinatesList = mutableListOf<List<Double>>()
        for (listObj in lists) {
            val list = mutableListOf<Double>()
            for (obj in toList(listObj)) {
                // Every inner element must be a non-null number, so [[1, 2], [3, null]] throws.
                list.add(toDouble(obj!!))
            }
            coordinatesList.add(list)
        }
        return coordinatesList
    }
    //endregion
    
    //region EdgeInsets
    fun toEdgeInsetsPadding(o: Any?): EdgeInsets {
        // Null input and lists whose length is not four both fall back to zero insets instead of
        // failing.
        if(o == null) return EdgeInsets(.0,.0,.0,.0)
        val listOfPadding = toList(o)
        if(listOfPadding.size != 4) return EdgeInsets(.0,.0,.0,.0)
        // Input order is [left, top, right, bottom], as fromCameraState emits; EdgeInsets takes
        // top, left, bottom, right, hence indices 1, 0, 3, 2.
        return EdgeInsets(toDouble(listOfPadding[1]!!),toDouble(listOfPadding[0]!!),toDouble(listOfPadding[3]!!),toDouble(listOfPadding[2]!!))
    }
    //endregion
    
    //region Basic converts
    fun toMap(o: Any): Map<*, *> {
        return o as Map<*, *>
    }
    
    fun toFloat(o: Any?): Float {
        return (o as Number).toFloat()
    }
    
    fun toDouble(o: Any): Double {
        return (o as Number).toDouble()
    }
    
    fun toInt(o: Any): Int {
        return (o as Number).toInt()
    }
    
    fun toLong(o: Any): Long {
        return (o as Number).toLong()
    }
    
    fun toBoolean(o: Any): Boolean {
        return o as Boolean
    }
    
    fun toList(o: Any?): List<*> {
        return o as List<*>
    }
    
    fun toLatLng(o: Any?): Point {
        val latLng = toList(o)
        // The input is [latitude, longitude], while fromLngLat takes longitude first, so [52.5,
        // 13.4] becomes a point at longitude 13.4 and latitude 52.5.
        return Point.fromLngLat(toDouble(latLng[1]!!), toDouble(latLng[0]!!))
    }
    //endregion
}
