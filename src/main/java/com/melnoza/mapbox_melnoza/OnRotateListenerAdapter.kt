/*
 * Gives each rotate gesture callback an empty default body, so implementers override only the
 * stages they need.
 */
package com.melnoza.mapbox_melnoza

import com.mapbox.android.gestures.RotateGestureDetector
import com.mapbox.maps.plugin.gestures.OnRotateListener

interface OnRotateListenerAdapter: OnRotateListener {
    override fun onRotateBegin(detector: RotateGestureDetector) {}
    override fun onRotate(detector: RotateGestureDetector) {}
    override fun onRotateEnd(detector: RotateGestureDetector) {}
}
