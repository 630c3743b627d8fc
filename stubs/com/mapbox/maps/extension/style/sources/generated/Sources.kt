// Stands in for the Mapbox Maps SDK's source types and their builders.
package com.mapbox.maps.extension.style.sources.generated

import com.mapbox.geojson.FeatureCollection
import com.mapbox.maps.Image
import com.mapbox.maps.extension.style.sources.Source
import com.mapbox.maps.extension.style.sources.TileSet

enum class Scheme { XYZ, TMS }

/** Builds [source], keeping each value given under its style-spec name. */
abstract class SourceBuilder<T : Source>(protected val source: T) {
    protected fun set(name: String, value: Any) = apply { source.properties[name] = value }
    fun build() = source
}

/** The builder of the tiled sources: a TileJSON url, or the tile fields themselves. */
abstract class TiledSourceBuilder<T : Source>(source: T) : SourceBuilder<T>(source) {
    fun url(url: String) = set("url", url)
    fun tileSet(tileSet: TileSet) = apply { tileSet.properties.forEach { (name, value) -> set(name, value) } }
}

class VectorSource(sourceId: String) : Source(sourceId) {
    class Builder(sourceId: String) : TiledSourceBuilder<VectorSource>(VectorSource(sourceId))
}

/**
 * Only url and tileSet can be given here, whereas the SDK's builder also takes tileSize and more.
 */
class RasterSource(sourceId: String) : Source(sourceId) {
    class Builder(sourceId: String) : TiledSourceBuilder<RasterSource>(RasterSource(sourceId))
}

class RasterDemSource(sourceId: String) : Source(sourceId) {
    class Builder(sourceId: String) : TiledSourceBuilder<RasterDemSource>(RasterDemSource(sourceId))
}

class ImageSource(sourceId: String) : Source(sourceId) {
    var image: Image? = null

    class Builder(sourceId: String) : SourceBuilder<ImageSource>(ImageSource(sourceId)) {
        fun url(url: String) = set("url", url)
        fun coordinates(coordinates: List<List<Double>>) = set("coordinates", coordinates)
    }
}

/** Its data is GeoJSON text (or a url); featureCollection replaces it. */
class GeoJsonSource(sourceId: String) : Source(sourceId) {
    /**
     * This stores the collection's JSON text at once on the caller's thread, whereas the SDK hands
     * new GeoJSON data to its renderer asynchronously.
     */
    fun featureCollection(value: FeatureCollection) {
        properties["data"] = value.toJson()
    }

    class Builder(sourceId: String) : SourceBuilder<GeoJsonSource>(GeoJsonSource(sourceId)) {
        fun data(value: String) = set("data", value)
        fun featureCollection(value: FeatureCollection) = apply { source.featureCollection(value) }
        fun buffer(value: Long) = set("buffer", value)
        fun cluster(value: Boolean) = set("cluster", value)
        fun clusterMaxZoom(value: Long) = set("clusterMaxZoom", value)
        fun clusterRadius(value: Long) = set("clusterRadius", value)
        fun lineMetrics(value: Boolean) = set("lineMetrics", value)
        fun maxzoom(value: Long) = set("maxzoom", value)
        fun tolerance(value: Double) = set("tolerance", value)
    }
}
