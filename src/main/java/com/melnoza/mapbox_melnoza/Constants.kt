/*
 * Defines string constants: the name of a method channel and the keys grouped under MapOptions,
 * each key's value being the literal string expected in an options map.
 */
package com.melnoza.mapbox_melnoza

object Constants {
  const val methodChannelName = "plugins.melnoza.world/mapbox"
  
  // MapOptions
  const val options = "options"
  const val accessToken = "accessToken"
  /**
   * The value is "initCameraOptions", not the constant's own name, so the incoming key must carry
   * that prefix.
   */
  const val cameraOptions = "initCameraOptions"
  const val cameraBounds = "cameraBounds"
  const val mapStyle = "mapStyle"
  const val scrollGesturesEnabled = "scrollGesturesEnabled"
  const val zoomGesturesEnabled = "zoomGesturesEnabled"
  const val rotateGesturesEnabled = "rotateGesturesEnabled"
  const val doubleClickZoomEnabled = "doubleClickZoomEnabled"
  const val pitchGesturesEnabled = "pitchGesturesEnabled"
  const val showCompass = "showCompass"
  const val showScaleBar = "showScaleBar"
  const val showAttribution = "showAttribution"
  const val showLogo = "showLogo"
  const val chinaWorldView = "chinaWorldView"
}
