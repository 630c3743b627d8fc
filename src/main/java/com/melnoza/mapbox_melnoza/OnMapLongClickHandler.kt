/*
 * Forwards a long press to Flutter. A hit feature's id, or an empty string, is stored into args
 * before sending feature#onLongTap; otherwise map#onMapLongClick is sent.
 */
package com.melnoza.mapbox_melnoza

import com.mapbox.geojson.Feature

internal class OnMapLongClickHandler(private val args: MutableMap<String, Any>, private val controller: MapboxMapController): Function1<Feature?, Unit> {
  override fun invoke(feature: Feature?) {
    if (feature != null) {
      args["id"] = feature.id() ?: ""
      controller.methodChannel.invokeMethod("feature#onLongTap", args);
    } else {
      controller.methodChannel.invokeMethod("map#onMapLongClick", args);
    }
  }
}
