// Stands in for the Mapbox Maps SDK's event data: when the event began, in milliseconds.
package com.mapbox.maps.extension.observable.eventdata

class CameraChangedEventData(val begin: Long)

class MapIdleEventData(val begin: Long)
