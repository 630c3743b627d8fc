// Stands in for the Mapbox Maps SDK's scale bar plug-in: its settings, which nothing draws here.
package com.mapbox.maps.plugin.scalebar

import android.view.Gravity
import com.mapbox.maps.MapView

class ScaleBarPlugin {
    var position = Gravity.TOP or Gravity.START
    var marginLeft = 4f
    var marginTop = 4f
    var marginRight = 4f
    var marginBottom = 4f
    var ratio = 0.5f
    var isMetricUnits = true
}

val MapView.scalebar get() = scaleBarPlugin
