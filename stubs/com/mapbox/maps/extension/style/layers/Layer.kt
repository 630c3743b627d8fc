// Stands in for the Mapbox Maps SDK's style layer, which keeps each value under its style-spec name.
package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.generated.Expression

open class Layer(val layerId: String, val type: String, val sourceId: String) {
    val properties = mutableMapOf<String, Any>()

    protected fun set(name: String, value: Any) {
        properties[name] = value
    }

    fun sourceLayer(sourceLayer: String) = set("source-layer", sourceLayer)
    fun minZoom(minZoom: Double) = set("minzoom", minZoom)
    fun maxZoom(maxZoom: Double) = set("maxzoom", maxZoom)
    fun filter(filter: Expression) = set("filter", filter)
    fun visibility(visibility: Expression) = set("visibility", visibility)
}

fun Style.addLayer(layer: Layer) = layers.add(layer)

/** Puts [layer] under the layer [below], or on top where there is none of that id. */
fun Style.addLayerBelow(layer: Layer, below: String) =
    layers.add(layers.indexOfFirst { it.layerId == below }.takeIf { it >= 0 } ?: layers.size, layer)

fun Style.getLayer(layerId: String) = layers.firstOrNull { it.layerId == layerId }

inline fun <reified T : Layer> Style.getLayerAs(layerId: String) = getLayer(layerId) as? T
