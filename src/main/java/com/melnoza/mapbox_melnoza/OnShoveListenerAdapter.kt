/*
 * Leaves each shove gesture callback with an empty default body, so implementers override only the
 * stages they care about.
 */
package com.melnoza.mapbox_melnoza

import com.mapbox.android.gestures.ShoveGestureDetector
import com.mapbox.maps.plugin.gestures.OnShoveListener

interface OnShoveListenerAdapter: OnShoveListener {
    override fun onShoveBegin(detector: ShoveGestureDetector) {}
    override fun onShove(detector: ShoveGestureDetector) {}
    override fun onShoveEnd(detector: ShoveGestureDetector) {}
}
