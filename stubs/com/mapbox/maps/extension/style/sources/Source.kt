// Stands in for the Mapbox Maps SDK's style source, which keeps what it was given under the style spec's names.
package com.mapbox.maps.extension.style.sources

import com.mapbox.maps.Image
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.sources.generated.ImageSource
import com.mapbox.maps.extension.style.sources.generated.Scheme

abstract class Source(val sourceId: String) {
    val properties = mutableMapOf<String, Any>()
}

/** The tile fields of a source: the tiles, and the bounds, scheme, zoom range and attribution given. */
class TileSet private constructor(internal val properties: Map<String, Any>) {
    class Builder(tilejson: String, tiles: List<String>) {
        private val properties = mutableMapOf<String, Any>("tilejson" to tilejson, "tiles" to tiles)
        fun bounds(bounds: List<Double>) = apply { properties["bounds"] = bounds }
        fun scheme(scheme: Scheme) = apply { properties["scheme"] = scheme }
        fun minZoom(minZoom: Int) = apply { properties["minzoom"] = minZoom }
        fun maxZoom(maxZoom: Int) = apply { properties["maxzoom"] = maxZoom }
        fun attribution(attribution: String) = apply { properties["attribution"] = attribution }
        fun build() = TileSet(properties)
    }
}

fun Style.addSource(source: Source) {
    sources[source.sourceId] = source
}

inline fun <reified T : Source> Style.getSourceAs(sourceId: String) = getSource(sourceId) as? T

fun Style.getSource(sourceId: String) = sources[sourceId]

fun ImageSource.updateImage(image: Image) {
    this.image = image
}
