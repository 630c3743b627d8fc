// Stands in for the Mapbox Maps SDK's projection names.
package com.mapbox.maps.extension.style.layers.properties.generated

enum class ProjectionName(val value: String) { MERCATOR("mercator"), GLOBE("globe") }
