/*
 * Supplies empty defaults for the begin, update and end scale callbacks, so a listener can
 * override just the ones it uses.
 */
package com.melnoza.mapbox_melnoza

import com.mapbox.android.gestures.StandardScaleGestureDetector
import com.mapbox.maps.plugin.gestures.OnScaleListener

interface OnScaleListenerAdapter: OnScaleListener {
    override fun onScaleBegin(detector: StandardScaleGestureDetector) {}
    override fun onScale(detector: StandardScaleGestureDetector) {}
    override fun onScaleEnd(detector: StandardScaleGestureDetector) {}
}
