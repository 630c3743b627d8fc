/*
 * Forwards a map tap to Flutter. With a feature, it writes the feature's id, or an empty string,
 * into the shared args and sends feature#onTap; otherwise it sends map#onMapClick.
 */
package com.melnoza.mapbox_melnoza

import com.mapbox.geojson.Feature

internal class OnMapClickHandler(private val args: MutableMap<String, Any>, private val controller: MapboxMapController): Function1<Feature?, Unit> {
  override fun invoke(feature: Feature?) {
    if (feature != null) {
      args["id"] = feature.id() ?: ""
      controller.methodChannel.invokeMethod("feature#onTap", args);
    } else {
      controller.methodChannel.invokeMethod("map#onMapClick", args)
    }
  }
}
