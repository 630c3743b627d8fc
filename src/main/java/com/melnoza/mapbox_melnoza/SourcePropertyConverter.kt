/*
 * Turns a loosely typed map of source properties, keyed like a style JSON source, into a Mapbox
 * style Source. convertSource dispatches on the "type" entry to one builder per source kind. Each
 * builder starts from the given id and sets only those options whose keys are present and
 * non-null. The vector, raster and raster-dem builders share buildTileset, which adds a TileSet
 * only when a "tiles" list exists. Numeric and list values pass through Convert before they reach
 * the builders.
 */
package com.melnoza.mapbox_melnoza

import com.google.gson.Gson
import com.mapbox.geojson.FeatureCollection
import com.mapbox.maps.extension.style.sources.Source
import com.mapbox.maps.extension.style.sources.TileSet
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.ImageSource
import com.mapbox.maps.extension.style.sources.generated.RasterDemSource
import com.mapbox.maps.extension.style.sources.generated.RasterSource
import com.mapbox.maps.extension.style.sources.generated.Scheme
import com.mapbox.maps.extension.style.sources.generated.VectorSource

/**
 * Converts map data to source
 */
object SourcePropertyConverter {
    /**
     * Returns null when there is no "tiles" entry, so callers attach a TileSet only for inline
     * tile URLs; every other key read here is optional.
     */
    private fun buildTileset(data: Map<String, Any>): TileSet? {
        if (data["tiles"] == null) return null
        val tiles: List<Any?> = Convert.toList(data["tiles"]!!)
        val tileUrls: MutableList<String> = mutableListOf()
        for (v in tiles) {
            // Each tile entry must be a String; any other element makes the cast throw
            // ClassCastException.
            tileUrls.add(v as String)
        }
        val builder = TileSet.Builder("2.1.0", tileUrls)

        if (data["bounds"] != null) {
            val bounds: List<Any?> = Convert.toList(data["bounds"]!!)
            val boundsValues: MutableList<Double> = mutableListOf()
            for (v in bounds) {
                // A null entry in "bounds" throws on !!; each value is converted to Double in
                // order, so [-180, -85, 180, 85] becomes four doubles.
                boundsValues.add(Convert.toDouble(v!!))
            }
            builder.bounds(boundsValues)
        }
        if (data["scheme"] != null) {
            // The value is passed unchanged to Scheme.valueOf, so it has to match a Scheme
            // constant name.
            builder.scheme(Scheme.valueOf(data["scheme"].toString()))
        }
        // Tileset zoom keys are lowercase "minzoom" and "maxzoom", unlike the GeoJSON "maxZoom"
        // key below.
        if (data["minzoom"] != null) {
            builder.minZoom(Convert.toInt(data["minzoom"]!!))
        }
        if (data["maxzoom"] != null) {
            builder.maxZoom(Convert.toInt(data["maxzoom"]!!))
        }
        if (data["attribution"] != null) {
            builder.attribution(data["attribution"].toString())
        }
        return builder.build()
    }

    private fun buildImageSource(id: String, data: Map<String, Any>): ImageSource {
        val builder = ImageSource.Builder(id)
        if (data["url"] != null) {
            builder.url(data["url"].toString())
        }
        if (data["coordinates"] != null) {
            val coordinates = Convert.toCoordinatesList(data["coordinates"]!!)
            builder.coordinates(coordinates)
        }
        return builder.build()
    }

    private fun buildVectorSource(id: String, data: Map<String, Any>): VectorSource {
        val builder = VectorSource.Builder(id)
        if (data["url"] != null) {
            builder.url(data["url"].toString())
        }
        // A source can carry both a url and inline tiles; when both keys exist, both are set on
        // the builder.
        val tileset = buildTileset(data)
        if (tileset != null) {
            builder.tileSet(tileset)
        }
        return builder.build()
    }

    private fun buildRasterSource(id: String, data: Map<String, Any>): RasterSource {
        val builder = RasterSource.Builder(id)
        if (data["url"] != null) {
            builder.url(data["url"].toString())
        }

        val tileset = buildTileset(data)
        if (tileset != null) {
            builder.tileSet(tileset)
        }
        return builder.build()
    }

    private fun buildRasterDemSource(id: String, data: Map<String, Any>): RasterDemSource {
        val builder = RasterDemSource.Builder(id)
        if (data["url"] != null) {
            builder.url(data["url"].toString())
        }

        val tileset = buildTileset(data)
        if (tileset != null) {
            builder.tileSet(tileset)
        }
        return builder.build()
    }

    private fun buildGeoJsonSource(id: String, data: Map<String, Any>): GeoJsonSource {
        val builder = GeoJsonSource.Builder(id)
        if (data["data"] != null) {
            val geoJson = data["data"]
            // A String is handed to the builder as is; any other value is re-serialized with Gson
            // and parsed as a FeatureCollection, so maps or lists must have FeatureCollection
            // shape.
            if (geoJson is String) {
                builder.data(geoJson)
            } else {
                val featureCollection = FeatureCollection.fromJson(Gson().toJson(geoJson))
                builder.featureCollection(featureCollection)
            }
        }

        if (data["buffer"] != null) {
            builder.buffer(Convert.toLong(data["buffer"]!!))
        }
        if (data["cluster"] != null) {
            builder.cluster(Convert.toBoolean(data["cluster"]!!))
        }
        if (data["clusterMaxZoom"] != null) {
            builder.clusterMaxZoom(Convert.toLong(data["clusterMaxZoom"]!!))
        }
        if (data["clusterRadius"] != null) {
            builder.clusterRadius(Convert.toLong(data["clusterRadius"]!!))
        }
        if (data["lineMetrics"] != null) {
            builder.lineMetrics(Convert.toBoolean(data["lineMetrics"]!!))
        }
        // The camel-case "maxZoom" key feeds the builder's maxzoom option.
        if (data["maxZoom"] != null) {
            builder.maxzoom(Convert.toLong(data["maxZoom"]!!))
        }
        if (data["tolerance"] != null) {
            builder.tolerance(Convert.toDouble(data["tolerance"]!!))
        }
        return builder.build()
    }

    fun convertSource(id: String, data: Map<String, Any>): Source? {
        // Returns null when "type" is missing or, through the else branch, is not one of the five
        // handled kinds; for example "raster-dem" goes to buildRasterDemSource.
        if (data["type"] == null) return null

        return when (data["type"].toString()) {
            "vector" -> {
                buildVectorSource(id, data)
            }
            "geojson" -> {
                buildGeoJsonSource(id, data)
            }
            "raster" -> {
                buildRasterSource(id, data)
            }
            "raster-dem" -> {
                buildRasterDemSource(id, data)
            }
            "image" -> {
                buildImageSource(id, data)
            }
            else -> {
                null
            }
        }
    }
}
