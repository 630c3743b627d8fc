// Stands in for the Mapbox Maps SDK's view annotations: views inflated into the map view, kept with their options.
package com.mapbox.maps.viewannotation

import android.view.LayoutInflater
import android.view.View
import com.mapbox.maps.MapView
import com.mapbox.maps.ViewAnnotationOptions

fun viewAnnotationOptions(block: ViewAnnotationOptions.Builder.() -> Unit) = ViewAnnotationOptions.Builder().apply(block).build()

class ViewAnnotationManager internal constructor(private val mapView: MapView) {
    val annotations = linkedMapOf<View, ViewAnnotationOptions>()

    // The options go unchecked and the view is never moved over its geometry, whereas the SDK
    // requires a geometry and keeps the view placed on it.
    fun addViewAnnotation(resId: Int, options: ViewAnnotationOptions): View =
        LayoutInflater.from(mapView.context).inflate(resId, mapView, false).also {
            mapView.addView(it)
            annotations[it] = options
        }

    fun getViewAnnotationByFeatureId(featureId: String) = annotations.entries.firstOrNull { it.value.associatedFeatureId == featureId }?.key

    fun removeViewAnnotation(view: View): Boolean {
        mapView.removeView(view)
        return annotations.remove(view) != null
    }
}
