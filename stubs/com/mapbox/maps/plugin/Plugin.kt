// Stands in for the Mapbox Maps SDK: a plug-in that a map view is asked to load, by its id.
package com.mapbox.maps.plugin

sealed class Plugin {
    data class Mapbox(val id: String) : Plugin()
}
