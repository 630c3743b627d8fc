// Stands in for the Mapbox Maps SDK's start-up component: there is no native renderer here to load.
package com.mapbox.maps.loader

import android.content.Context
import androidx.startup.Initializer

class MapboxMapsInitializer : Initializer<MapboxMapsInitializer> {
    override fun create(context: Context) = this

    override fun dependencies() = emptyList<Class<out Initializer<*>>>()
}
