// Stands in for the Mapbox Maps SDK's style: its layers in order (bottom first), its sources and its images.
package com.mapbox.maps

import android.graphics.Bitmap
import com.google.gson.JsonParser
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.generated.CircleLayer
import com.mapbox.maps.extension.style.layers.generated.FillLayer
import com.mapbox.maps.extension.style.layers.generated.HillshadeLayer
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.RasterLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.projection.generated.Projection
import com.mapbox.maps.extension.style.sources.Source
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.ImageSource
import com.mapbox.maps.extension.style.sources.generated.RasterDemSource
import com.mapbox.maps.extension.style.sources.generated.RasterSource
import com.mapbox.maps.extension.style.sources.generated.VectorSource

/** A style from [styleURI], or, with [styleJson], the layers (id, type, source) and the sources that it lists. */
class Style internal constructor(val styleURI: String, styleJson: String?) {
    internal val layers = mutableListOf<Layer>()
    internal val sources = mutableMapOf<String, Source>()
    val images = mutableMapOf<String, Bitmap>()
    var projection: Projection? = null

    init {
        val json = styleJson?.let { JsonParser.parseString(it).asJsonObject }
        // A source of any type other than these five is dropped.
        json?.getAsJsonObject("sources")?.entrySet()?.forEach { (id, value) ->
            val source = when (value.asJsonObject["type"]?.asString) {
                "geojson" -> GeoJsonSource(id)
                "vector" -> VectorSource(id)
                "raster" -> RasterSource(id)
                "raster-dem" -> RasterDemSource(id)
                "image" -> ImageSource(id)
                else -> null
            }
            value.asJsonObject.entrySet().forEach { (key, v) -> source?.properties?.put(key, if (v.isJsonPrimitive) v.asString else v.toString()) }
            source?.let { sources[id] = it }
        }
        json?.getAsJsonArray("layers")?.forEach {
            val id = it.asJsonObject["id"].asString
            val source = it.asJsonObject["source"]?.asString ?: ""
            // Only each layer's id, type and source are read, whereas the SDK keeps the whole
            // layer JSON, paint and layout included.
            layers += when (val type = it.asJsonObject["type"].asString) {
                "circle" -> CircleLayer(id, source)
                "line" -> LineLayer(id, source)
                "symbol" -> SymbolLayer(id, source)
                "fill" -> FillLayer(id, source)
                "raster" -> RasterLayer(id, source)
                "hillshade" -> HillshadeLayer(id, source)
                else -> Layer(id, type, source)
            }
        }
    }

    val styleLayers: List<StyleObjectInfo> get() = layers.map { StyleObjectInfo(it.layerId, it.type) }

    /**
     * The sdf flag is ignored here, whereas the SDK uses it to mark the image as a signed distance
     * field that icon colours can tint.
     */
    fun addImage(imageId: String, image: Bitmap, sdf: Boolean) {
        images[imageId] = image
    }

    fun removeStyleLayer(layerId: String) = layers.removeAll { it.layerId == layerId }

    fun removeStyleSource(sourceId: String) = sources.remove(sourceId)

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }
}

class StyleObjectInfo(val id: String, val type: String)
