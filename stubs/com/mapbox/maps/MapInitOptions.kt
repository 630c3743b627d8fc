// Stands in for the Mapbox Maps SDK: the options a map view is made from.
package com.mapbox.maps

import android.content.Context
import com.mapbox.maps.plugin.Plugin

/**
 * Unlike the SDK's MapInitOptions, where resourceOptions, plugins, cameraOptions, textureView and
 * styleUri have defaults, this stub makes callers pass each.
 */
class MapInitOptions(
    val context: Context,
    val resourceOptions: ResourceOptions,
    val mapOptions: MapOptions = MapOptions(context.resources.displayMetrics.density),
    val plugins: List<Plugin>,
    val cameraOptions: CameraOptions?,
    val textureView: Boolean,
    val styleUri: String?,
)

class MapOptions(val pixelRatio: Float, val glyphsRasterizationOptions: GlyphsRasterizationOptions? = null, val size: Size? = null)

class GlyphsRasterizationOptions(val fontFamily: String?)

class ResourceOptions(val accessToken: String)

class ResourceOptionsManager(val resourceOptions: ResourceOptions) {
    companion object {
        fun getDefault(context: Context, defaultToken: String) = ResourceOptionsManager(ResourceOptions(defaultToken))
    }
}

object MapboxLogger {
    fun logE(tag: String, message: String) {
        android.util.Log.e(tag, message)
    }
}

class RenderedQueryGeometry(val screenBox: ScreenBox)

class RenderedQueryOptions(val layerIds: List<String>?, val filter: com.mapbox.maps.extension.style.expressions.generated.Expression?)

class QueriedFeature(val feature: com.mapbox.geojson.Feature)
