// Stands in for the Mapbox Maps SDK's result type.
package com.mapbox.bindgen

class Expected<E, V>(val value: V?) {
    val isValue: Boolean get() = value != null
}
