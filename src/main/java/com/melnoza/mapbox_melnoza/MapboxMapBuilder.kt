/*
 * Turns the creation arguments sent from Flutter into a configured map platform view. The builder
 * reads the raw params map through getters that re-parse on every access, and most of them read
 * from the nested options map. build opens a per-view method channel, assembles the Mapbox plugin
 * list and init options, and constructs the MapboxMapController. Only after that does it adjust
 * the scale bar and gesture settings on the controller's mapView, so those settings apply to a map
 * view that already exists. Each builder is tied to one view through its id.
 */
package com.melnoza.mapbox_melnoza

import android.content.Context
import android.view.Gravity
import com.mapbox.maps.CameraBoundsOptions
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapInitOptions
import com.mapbox.maps.ResourceOptionsManager
import com.mapbox.maps.plugin.Plugin
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.scalebar.scalebar
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

internal class MapboxMapBuilder(private val context: Context, private val id: Int, private val params: Map<String, Any>) {
  private val accessToken: String get() {
    return params["accessToken"].toString()
  }

  private val cameraOptions: CameraOptions? get() {
    return if (params.containsKey("initCameraOptions")) {
      Convert.toCameraOptions(params["initCameraOptions"]!!)
    } else {
      null
    }
  }

  private val initMapStyle: String get() {
    return if (params.containsKey("mapStyle")) {
      params["mapStyle"].toString()
    } else {
      "mapbox://styles/mapbox/light-v10"
    }
  }

  /**
   * Evaluated once at construction, unlike the getters. params must hold a map under options,
   * otherwise the cast throws before build can run.
   */
  private val options = params["options"] as Map<*, *>

  private val cameraBounds: CameraBoundsOptions? get() {
    return if (options.containsKey("cameraBounds")) {
      Convert.toCameraBoundsOptions(options["cameraBounds"]!!)
    } else {
      null
    }
  }

  /**
   * A flag counts as set only if its value prints as true, so a Boolean true or the string true
   * both pass, while 1 gives false. A present key whose value is null also gives false rather than
   * defaultValue; only an absent key yields defaultValue.
   */
  private fun isFieldBool(field: String, defaultValue: Boolean = false): Boolean {
    return if (options.containsKey(field)) {
      options[field].toString() == "true"
    } else
      defaultValue
  }

  private val showLogo: Boolean get() {
   return isFieldBool("showLogo", false)
  }

  private val showAttribution: Boolean get() {
    return isFieldBool("showAttribution", false)
  }

  private val showScaleBar: Boolean get() {
    return isFieldBool("showScaleBar", false)
  }

  private val ornamentOptions: Map<*, *>? get() {
    return options["ornamentOptions"] as? Map<*, *>
  }

  private val showCompass: Boolean get() {
    return isFieldBool("showCompass", false)
  }

  private val rotateGesturesEnabled: Boolean get() {
    return isFieldBool("rotateGesturesEnabled", false)
  }

  private val scrollGesturesEnabled: Boolean get() {
    return isFieldBool("scrollGesturesEnabled", false)
  }

  private val pitchGesturesEnabled: Boolean get() {
    return isFieldBool("pitchGesturesEnabled", false)
  }

  private val zoomGesturesEnabled: Boolean get() {
    return isFieldBool("zoomGesturesEnabled", false)
  }

  private val doubleClickZoomEnabled: Boolean get() {
    return isFieldBool("doubleClickZoomEnabled", false)
  }

  private val chinaWorldView: Boolean get() {
    return isFieldBool("chinaWorldView", false)
  }

  /**
   * Unlike the other flags, this one defaults to true, and the same value is passed both into
   * MapInitOptions and to the controller.
   */
  private val textureView: Boolean get() {
    return isFieldBool("textureView", true)
  }

  fun build(messenger: BinaryMessenger, flutterAssets: FlutterPlugin.FlutterAssets, lifecycleProvider: MapboxMelnozaPlugin.LifecycleProvider): PlatformView {
    val methodChannel = MethodChannel(messenger, "plugins.melnoza.world/mapbox_${id}")
    // These six plugins are loaded for every map; logo, attribution, scale bar and compass are
    // appended below only when their flags are set.
    val plugins = mutableListOf<Plugin>(
       Plugin.Mapbox("MAPBOX_CAMERA_PLUGIN_ID"),
       Plugin.Mapbox("MAPBOX_GESTURES_PLUGIN_ID"),
       Plugin.Mapbox("MAPBOX_ANNOTATION_PLUGIN_ID"),
       Plugin.Mapbox("MAPBOX_LIFECYCLE_PLUGIN_ID"),
       Plugin.Mapbox("MAPBOX_MAP_OVERLAY_PLUGIN_ID"),
       Plugin.Mapbox("MAPBOX_VIEWPORT_PLUGIN_ID"),
    )

    if (showLogo) {
      plugins.add(Plugin.Mapbox("MAPBOX_LOGO_PLUGIN_ID"))
    }
    if (showAttribution) {
      plugins.add(Plugin.Mapbox("MAPBOX_ATTRIBUTION_PLUGIN_ID"))
    }
    if (showScaleBar) {
      plugins.add(Plugin.Mapbox("MAPBOX_SCALEBAR_PLUGIN_ID"))
    }
    if (showCompass) {
      plugins.add(Plugin.Mapbox("MAPBOX_COMPASS_PLUGIN_ID"))
    }

    val nativeMapView = MapboxMapController(
      context,
      methodChannel,
      MapInitOptions(context, resourceOptions = ResourceOptionsManager.getDefault(context, accessToken).resourceOptions,
           plugins = plugins, cameraOptions = cameraOptions, textureView = textureView, styleUri = initMapStyle),
      cameraBounds, flutterAssets, chinaWorldView, lifecycleProvider, textureView
    )

    // Apply scale bar position and margins from ornamentOptions
    ornamentOptions?.run {
      // Only scaleBar is read from ornamentOptions; a missing or non-map entry skips all position
      // and margin handling.
      val scaleBar = this["scaleBar"] as? Map<*, *>
      if (scaleBar != null) {
        val ornamentPosition = scaleBar["position"] as? String

        // An absent or unrecognised position leaves the scale bar where it was.
        nativeMapView.mapView.scalebar.position = when (ornamentPosition) {
           "topLeft" -> Gravity.TOP or Gravity.LEFT
           "topRight" -> Gravity.TOP or Gravity.RIGHT
           "bottomLeft" -> Gravity.BOTTOM or Gravity.LEFT
          "bottomRight" -> Gravity.RIGHT or Gravity.BOTTOM
          else -> nativeMapView.mapView.scalebar.position
        }

        // x sets the horizontal margin on the side the bar is anchored to, and y sets the vertical
        // one. For bottomRight with x 8.0 and y 16.0, marginRight becomes 8 and marginBottom 16. A
        // value that is missing or not a Double becomes 0, and with no known position no margin is
        // set.
        val margins = scaleBar["margins"] as? Map<*, *>
        if (margins != null) {
          when (ornamentPosition) {
            "topLeft" -> nativeMapView.mapView.scalebar.marginLeft = (margins["x"] as? Double ?: 0.0).toFloat()
            "topRight" -> nativeMapView.mapView.scalebar.marginRight = (margins["x"] as? Double ?: 0.0).toFloat()
            "bottomLeft" -> nativeMapView.mapView.scalebar.marginLeft = (margins["x"] as? Double ?: 0.0).toFloat()
            "bottomRight" -> nativeMapView.mapView.scalebar.marginRight = (margins["x"] as? Double ?: 0.0).toFloat()
          }

          when (ornamentPosition) {
            "bottomLeft" -> nativeMapView.mapView.scalebar.marginBottom = (margins["y"] as? Double ?: 0.0).toFloat()
            "topLeft" -> nativeMapView.mapView.scalebar.marginTop = (margins["y"] as? Double ?: 0.0).toFloat()
            "topRight" -> nativeMapView.mapView.scalebar.marginTop = (margins["y"] as? Double ?: 0.0).toFloat()
            "bottomRight" -> nativeMapView.mapView.scalebar.marginBottom = (margins["y"] as? Double ?: 0.0).toFloat()
          }
        }
      }
    }

    if (showScaleBar) {
      // Set only when the scale bar plugin was added to the plugin list.
      nativeMapView.mapView.scalebar.ratio = 0.25f
    }
    val gestures = nativeMapView.mapView.gestures
    gestures.rotateEnabled = rotateGesturesEnabled
    // scrollGesturesEnabled drives both one-finger scrolling and pinch scrolling,
    // zoomGesturesEnabled drives quick zoom and pinch zoom, and doubleClickZoomEnabled drives both
    // double-tap zoom in and double-touch zoom out.
    gestures.scrollEnabled = scrollGesturesEnabled

    gestures.pinchScrollEnabled = scrollGesturesEnabled
    gestures.pitchEnabled = pitchGesturesEnabled

    gestures.quickZoomEnabled = zoomGesturesEnabled
    gestures.pinchToZoomEnabled = zoomGesturesEnabled

    gestures.doubleTapToZoomInEnabled = doubleClickZoomEnabled
    gestures.doubleTouchToZoomOutEnabled = doubleClickZoomEnabled

    return nativeMapView
  }
}
